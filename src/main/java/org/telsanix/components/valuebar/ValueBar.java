/*
 * A plain View with the two constructors Android uses: one for creation in code and one for
 * inflation from XML with attributes.
 */
package org.telsanix.components.valuebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar that ValueBarSelectionListener reports on.
 */
public class ValueBar extends View {

    public ValueBar(Context context) {
        super(context);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
