package org.telsanix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.telsanix.farsi.PersianChecker;
import org.telsanix.utils.TypefaceUtils;

public class PersianTextView extends TextView {

	public PersianTextView(Context context) {
		super(context);
		initializeTypeface();
	}

	private void initializeTypeface() {
		if (!isInEditMode()) {
			this.setTypeface(TypefaceUtils.TYPEFACE);
		}
	}

	public PersianTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeTypeface();
	}

	public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeTypeface();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Every text is reshaped before display, including text set during construction, so
		// getText returns the reshaped form rather than the original string. Null is left to
		// TextView, which shows it as empty.
		if (text != null)
			text = PersianChecker.reshape(text.toString());
		super.setText(text, type);
	}
}
