// Stand-in for Android-Iconics 1.x's IIcon (renamed package): one icon of an icon font.
package com.velbevik.iconics.typeface;

public interface IIcon {

    String getName();

    char getCharacter();

    ITypeface getTypeface();
}
