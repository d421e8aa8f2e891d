package org.telsanix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;

import org.telsanix.R;

public abstract class AbstractSplashActivity extends ActionBarActivity {

	/**
	 * Delay in milliseconds before the next activity is started.
	 */
	private int splashTime = 3000; // 3 Seconds for splash to live

	private Handler handler;
	private Runnable startNextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		getSupportActionBar().hide();

		handler = new Handler();

		startNextActivity = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(AbstractSplashActivity.this,
						getNextActivityClass());
				startActivity(intent);
				// Finishing the splash keeps Back from returning to it.
				finish();
			}
		};

		handler.postDelayed(startNextActivity, splashTime);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its time starts nothing.
		handler.removeCallbacks(startNextActivity);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skip the remaining splash time on touch. Removing the pending post first means at most
		// one pending run at a time, and once the run has finished the splash, later events of the
		// same touch post nothing, so the next activity is not started twice.
		if (!isFinishing()) {
			handler.removeCallbacks(startNextActivity);
			handler.post(startNextActivity);
		}

		// Returning true consumes every touch event.
		return true;
	}

	protected abstract Class<?> getNextActivityClass();
}
