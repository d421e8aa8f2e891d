/*
 * Text field that applies the shared TypefaceUtils typeface after the superclass constructor runs,
 * in each of its three constructors.
 */
package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import org.telsanix.utils.TypefaceUtils;

public class PersianEditText extends EditText {

	private void initializeTypeface() {
		// Left out in the layout editor preview, where the field keeps its default typeface.
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}

	public PersianEditText(Context context) {
		super(context);
		initializeTypeface();
	}

	public PersianEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}
}
