// Stand-in for Android-Iconics 1.x's IconicsButton (renamed into android.view): a Button that shows "{prefix-name}" tokens as icons.
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.velbevik.iconics.Iconics;

public class IconicsButton extends Button {

    public IconicsButton(Context context) {
        super(context);
    }

    public IconicsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(Iconics.style(getContext(), text), type);
    }
}
