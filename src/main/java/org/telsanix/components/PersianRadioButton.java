/*
 * Radio button that applies the shared TypefaceUtils typeface right after the superclass
 * constructor, whichever constructor creates it.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import org.telsanix.utils.TypefaceUtils;

public class PersianRadioButton extends RadioButton {

	private void initializeTypeface() {
		// Not applied in the layout editor preview, so the radio button keeps its default typeface
		// there.
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}

	public PersianRadioButton(Context context) {
		super(context);
		initializeTypeface();
	}

	public PersianRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}
}
