/*
 * Gives fragment-hosting activities without a drawer one current fragment in a fixed content
 * frame. initializeFragment either restores the fragment saved by onSaveInstanceState or, given
 * null, commits the start fragment with the action bar hidden; switchFragment replaces it later.
 * currentFragment is kept in step on attach, switch and restore.
 */
package org.telsanix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.telsanix.R;

/*
 * Subclassing note: Inheriting this activity is more appropriate for activities
 * that do not have associated drawer_menu
 */
public abstract class BaseActionBarActivity extends BaseFragmentActivity {

	public static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
	public static final int CONTENT_FRAME_ID = R.id.content_frame;

	protected Fragment currentFragment;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment needs a fragment the manager currently holds, hence the isAdded check before
		// saving.
		if (currentFragment != null && currentFragment.isAdded())
			getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT,
					currentFragment);
	}

	@Override
	public void onAttachFragment(Fragment currentFragment) {
		super.onAttachFragment(currentFragment);
		this.currentFragment = currentFragment;
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Within this class the method is reached only here; first-launch setup happens when a
		// caller passes a null bundle.
		initializeFragment(savedInstanceState);
	}

	protected void initializeFragment(Bundle inState) {
		FragmentManager fm = getSupportFragmentManager();

		if (inState != null)
			currentFragment = fm.getFragment(inState, CURRENT_FRAGMENT);
		else { // Initial stage
			currentFragment = getStartFragment();

			// The start entry goes on the back stack under its full class name, so back pops it
			// before the exit prompt.
			getSupportFragmentManager().beginTransaction()
					.replace(CONTENT_FRAME_ID, currentFragment)
					.addToBackStack(currentFragment.getClass().getName())
					.commit();
			if (getSupportActionBar() != null)
				getSupportActionBar().hide(); // we want to hide action bar;
		}
	}

	protected void switchFragment(Fragment fragment, boolean backStack) {
		// Set before the commit, which runs later.
		currentFragment = fragment;

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(CONTENT_FRAME_ID, currentFragment);

		if (backStack) {
			ft.addToBackStack(currentFragment.getClass().getSimpleName());
		}

		ft.commit();
	}

	/**
	 * Shows the subclass logo and hides the title text.
	 */
	protected void initializeActionBar() {
		getSupportActionBar().setLogo(getLogo());
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	public abstract int getLogo();

	protected abstract Fragment getStartFragment();
}
