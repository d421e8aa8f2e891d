/*
 * Keeps one app-wide typeface in the static TYPEFACE, which is null until an initialize or reset
 * call. Both initializers load a font file from assets, by a name from resources or by the given
 * name, and fall back to the default typeface when loading throws.
 */
package org.telsanix.utils;

import android.content.Context;
import android.graphics.Typeface;

import org.telsanix.R;

public class TypefaceUtils
{
    public static Typeface TYPEFACE = null;

    public static String ARG_FONT_TYPE_KEY = "font_type";

    public static void initializeTypeface(Context context)
    {
        String fontName = context.getResources().getString(R.string.font_name);
        try
        {
            TYPEFACE = Typeface.createFromAsset(context.getAssets(), fontName);
        }
        catch (Exception e)
        {
            TYPEFACE = Typeface.DEFAULT;
        }
    }

    public static void initializeTypeface(Context context, String fontName)
    {
        try
        {
            TYPEFACE = Typeface.createFromAsset(context.getAssets(), fontName);
        }
        catch (Exception e)
        {
            TYPEFACE = Typeface.DEFAULT;
        }
    }

    public static void resetTypeface()
    {
        TYPEFACE = Typeface.DEFAULT;
    }
}
