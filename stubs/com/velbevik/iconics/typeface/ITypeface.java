// Stand-in for Android-Iconics 1.x's ITypeface (renamed package): an icon font with its prefix.
package com.velbevik.iconics.typeface;

import android.content.Context;
import android.graphics.Typeface;

public interface ITypeface {

    IIcon getIcon(String key);

    String getMappingPrefix();

    Typeface getTypeface(Context context);
}
