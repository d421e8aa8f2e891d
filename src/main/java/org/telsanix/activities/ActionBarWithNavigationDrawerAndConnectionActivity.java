package org.telsanix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.telsanix.R;
import org.telsanix.connectivity.ConnectivityObserver;
import org.telsanix.connectivity.LiveConnectivityManager;

public abstract class ActionBarWithNavigationDrawerAndConnectionActivity
		extends ActionBarWithNavigationDrawerActivity implements
		ConnectivityObserver {

	private static final String NO_CONNECTION_KEY = "NO_CONNECTION_KEY";

	private boolean isConnectionEnabled = false;
	protected LinearLayout noConnectionLayout;
	protected boolean showNoConnectionLayout = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This replaces the layout set by the parent's onCreate, so the drawer and menu are set up
		// again against the new views. The parent has already committed the start fragment, which
		// lands in the new content frame; only the first launch's drawer lock is applied again.
		setContentView(R.layout.activity_actionbar_with_navigation_and_connection_check);

		noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_panel);

		initialize();
		loadMenuItems();
		if (savedInstanceState == null)
			lockDrawerLayout();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key holds isConnectionEnabled. After restore it reads false when the key is absent.
		outState.putBoolean(NO_CONNECTION_KEY, isConnectionEnabled);

	}

	@Override
	public void manageNotification(boolean connectionEnabled) {
		isConnectionEnabled = connectionEnabled;

		// showNoConnectionLayout only suppresses showing the panel. Regaining the connection
		// always hides it.
		if (connectionEnabled == false) {
			if (this.showNoConnectionLayout)
				noConnectionLayout.setVisibility(View.VISIBLE);
		} else
			noConnectionLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The observer is added here and removed in onPause, so notifications arrive only while
		// the activity is resumed.
		LiveConnectivityManager.singleton(this).addObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LiveConnectivityManager.singleton(this).removeObserver(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isConnectionEnabled = savedInstanceState.getBoolean(NO_CONNECTION_KEY);
	}

	public boolean isNetworkConnected() {
		return isConnectionEnabled;
	}

	public void showNoConnectionLayout() {
		// This shows the panel even when showNoConnectionLayout is false.
		noConnectionLayout.setVisibility(View.VISIBLE);
	}

}
