// Stand-in for Android-Iconics 1.x's IconicsTextView (renamed into android.view): a TextView that shows "{prefix-name}" tokens as icons.
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.iconics.Iconics;

public class IconicsTextView extends TextView {

    public IconicsTextView(Context context) {
        super(context);
    }

    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(Iconics.style(getContext(), text), type);
    }
}
