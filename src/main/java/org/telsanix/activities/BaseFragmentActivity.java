/*
 * Base for fragment activities: sets up the shared typeface, shows one reshaped toast at a time,
 * and guards exit with a second back press. Back first pops fragment back stack entries; only when
 * the stack is empty does the first press show the prompt and arm a three second window.
 */
package org.telsanix.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;

import org.telsanix.R;
import org.telsanix.farsi.PersianChecker;
import org.telsanix.utils.TypefaceUtils;

public abstract class BaseFragmentActivity extends ActionBarActivity {

	// Toast that introduces exiting the app
	private SuperToast exitSuperToast;
	private boolean backPressedToExitOnce = false;
	protected Typeface defaultTypeface = Typeface.DEFAULT;

	/**
	 * Evaluated per instance, so it holds the runtime subclass's simple name.
	 */
	protected final String LOG_TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypefaceUtils.initializeTypeface(this);
		defaultTypeface = TypefaceUtils.TYPEFACE;
	}

	public void showToast(String msg) {

		// The toast is built once and reused, and rebuilt only when it or its view is missing.
		if (exitSuperToast == null || exitSuperToast.getView() == null) {

			exitSuperToast = new SuperToast(this);
			exitSuperToast.setBackground(SuperToast.Background.RED);
			exitSuperToast.setTextSize(16);
			exitSuperToast.setDuration(2000);
			exitSuperToast.setAnimations(SuperToast.Animations.FLYIN);

			// Set custom typeface
			TextView tv = (TextView) exitSuperToast.getView().findViewById(
					R.id.message_textview);

			if (tv != null)
				tv.setTypeface(defaultTypeface);
		}

		exitSuperToast.setText(PersianChecker.reshape(msg));

		// Clears any toast still showing so only this message is on screen.
		SuperToast.cancelAllSuperToasts();

		exitSuperToast.show();
	}

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();

		// Fragment entries are popped before any exit prompt.
		if (fm.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else if (backPressedToExitOnce) {
			super.onBackPressed();
		} else {
			this.backPressedToExitOnce = true;
			showToast(getString(R.string.press_back_again_for_exit));
			// The Handler posts to the main thread, so the flag is reset on the same thread that
			// reads it; a second press within 3000 ms exits.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedToExitOnce = false;
				}
			}, 3000);
		}
	}

	@Override
	protected void onPause() {
		// NOTE: this should be called to remove toast anytime
		if (exitSuperToast != null)
			SuperToast.cancelAllSuperToasts();

		super.onPause();
	}
}
