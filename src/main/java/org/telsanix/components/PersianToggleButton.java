/*
 * Toggle button that uses the shared typeface and passes its on and off labels through
 * PersianChecker.reshape before handing them on, so the labels ToggleButton keeps are the reshaped
 * forms.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import org.telsanix.farsi.PersianChecker;
import org.telsanix.utils.TypefaceUtils;

public class PersianToggleButton extends ToggleButton {

	public PersianToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}

	public PersianToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianToggleButton(Context context) {
		super(context);
		initializeTypeface();
	}

	private void initializeTypeface() {
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}

	@Override
	public void setTextOff(CharSequence text) {
		// The label must be non-null, since its string form is taken first; setTextOn below does
		// the same.
		text = PersianChecker.reshape(text.toString());
		super.setTextOff(text);
	}

	@Override
	public void setTextOn(CharSequence text) {
		text = PersianChecker.reshape(text.toString());
		super.setTextOn(text);
	}
}
