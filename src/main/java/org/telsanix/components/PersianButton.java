/*
 * Button that applies the shared typeface from TypefaceUtils once each constructor has finished
 * the superclass setup.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import org.telsanix.utils.TypefaceUtils;

public class PersianButton extends Button {

	private void initializeTypeface() {
		// Skipped in the layout editor preview, where the button keeps its default typeface.
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}

	public PersianButton(Context context) {
		super(context);
		initializeTypeface();
	}

	public PersianButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}
}
