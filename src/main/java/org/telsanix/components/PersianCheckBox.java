/*
 * Check box that applies the shared TypefaceUtils typeface at the end of every constructor, after
 * the superclass has set up the view.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import org.telsanix.utils.TypefaceUtils;

public class PersianCheckBox extends CheckBox {

	public PersianCheckBox(Context context) {
		super(context);
		initializeTypeface();
	}

	public PersianCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}

	private void initializeTypeface() {
		// In the layout editor preview the check box keeps its default typeface.
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}
}
