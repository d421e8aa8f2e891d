/*
 * Supplies the "cif" icon font to the iconics library. A key is looked up as the name of an Icon
 * constant, each constant holds the character drawn for it, and the font file is read from the app
 * assets the first time a context asks for it.
 */
package com.braritra.ciyam.core;

import android.content.Context;
import android.graphics.Typeface;

import com.velbevik.iconics.typeface.IIcon;
import com.velbevik.iconics.typeface.ITypeface;

/**
 * The app's place icons (prefix "cif"): bookmarks, folders and the categories' mobile icons,
 * whose names come from the map data.
 */
public class CiyamIconFont implements ITypeface {
    private static final String TTF_FILE = "fonts/ciyam_icon_font.ttf";
    /**
     * Static, so every CiyamIconFont instance shares one loaded font, including the new instance
     * each Icon.getTypeface call returns; it is read from assets at most once per process.
     */
    private static Typeface typeface = null;

    @Override
    public IIcon getIcon(String key) {
        // Enum.valueOf throws IllegalArgumentException for a key that names no constant, so an
        // icon name missing from this enum fails here rather than giving null.
        return Icon.valueOf(key);
    }

    @Override
    public String getMappingPrefix() {
        return "cif";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        cif_select('\u25ce'),
        cif_folder('\u25a3'),
        cif_office('\u2302'),
        cif_bookmark_yes('\u2665'),
        cif_bookmark_plus('\u2661'),
        cif_map_pin('\u2691'),
        cif_gas_station('\u26a1'),
        cif_restaurant('\u2615'),
        cif_hospital('\u271a'),
        cif_pharmacy('\u2695'),
        cif_mosque('\u262a'),
        cif_bank('\u00a4'),
        cif_hotel('\u2668');

        private final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            // A new instance per call costs little, because the font itself sits in the static
            // field above.
            return new CiyamIconFont();
        }
    }
}
