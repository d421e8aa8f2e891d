/*
 * Checked text view that applies the shared TypefaceUtils typeface once the superclass constructor
 * has run, whichever of the three constructors is used.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import org.telsanix.utils.TypefaceUtils;

public class PersianCheckedTextView extends CheckedTextView {

	public PersianCheckedTextView(Context context) {
		super(context);
		initializeTypeface();
	}

	public PersianCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initializeTypeface();
	}

	private void initializeTypeface() {
		// In the layout editor preview the default typeface stays.
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}
}
