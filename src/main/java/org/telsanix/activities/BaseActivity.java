/*
 * Makes back exit the activity only when pressed twice within three seconds. The first press shows
 * a red toast and arms a Timer that clears the flag; a second press while the flag is set
 * dismisses the toast, stops the timer and finishes.
 */
package org.telsanix.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.github.johnpersano.supertoasts.SuperToast;

import java.util.Timer;
import java.util.TimerTask;

import org.telsanix.R;
import org.telsanix.farsi.PersianChecker;
import org.telsanix.utils.TypefaceUtils;

public abstract class BaseActivity extends ActionBarActivity {

	private Timer backTimer;
	private SuperToast exitSuperToast;
	/**
	 * volatile because the Timer thread clears the flag while back presses read it on the main
	 * thread.
	 */
	private volatile boolean isBackPressed = false;

	protected Typeface defaultTypeface = Typeface.DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The typeface is set up first, since the toast takes its style from it.
		TypefaceUtils.initializeTypeface(this);
		defaultTypeface = TypefaceUtils.TYPEFACE;

		exitSuperToast = new SuperToast(this);
		exitSuperToast.setBackground(SuperToast.Background.RED);
		exitSuperToast.setTextSize(14);
		exitSuperToast.setDuration(2000);
		exitSuperToast.setAnimations(SuperToast.Animations.FLYIN);
		exitSuperToast.setTypefaceStyle(defaultTypeface.getStyle());
		exitSuperToast.setText(PersianChecker.reshape(getString(R.string.press_back_again_for_exit)));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		if (isBackPressed) {
			exitSuperToast.dismiss();
			if (backTimer != null) {
				backTimer.cancel();
				backTimer.purge();
			}
			finish();
		} else {
			exitSuperToast.show();
			isBackPressed = true;
			// A pending reset is cancelled so each first press opens a fresh window: press at 0 s,
			// again at 2.5 s, and the activity finishes; wait until 3.5 s and the next press only
			// shows the toast.
			if (backTimer != null)
				backTimer.cancel();
			backTimer = new Timer();

			backTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isBackPressed = false;
				}
			}, 3000);
		}
	}
}
