/*
 * Supplies the "ran" map icon font to the iconics library. A key is resolved to an Icon constant
 * by name, each constant carries the character drawn for it, and the font file is read from assets
 * once and then kept in a static field.
 */
package com.braritra.ciyam.core;

import android.content.Context;
import android.graphics.Typeface;

import com.velbevik.iconics.typeface.IIcon;
import com.velbevik.iconics.typeface.ITypeface;

/**
 * The app's map icons (prefix "ran"): markers, route ends and turn arrows.
 */
public class MarkMapFont implements ITypeface {
    private static final String TTF_FILE = "fonts/markmap_font.ttf";
    /**
     * Shared by all instances, so the many new MarkMapFont objects from Icon.getTypeface reuse one
     * font read from assets.
     */
    private static Typeface typeface = null;

    @Override
    public IIcon getIcon(String key) {
        // An unknown key makes Enum.valueOf throw IllegalArgumentException instead of returning
        // null.
        return Icon.valueOf(key);
    }

    @Override
    public String getMappingPrefix() {
        return "ran";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ran_ok('\u2713'),
        ran_route_a('\u2776'),
        ran_route_b('\u2777'),
        ran_location('\u25c9'),
        ran_location_alt('\u25bc'),
        ran_star('\u2605'),
        ran_globe('\u2641'),
        ran_nav_turn_left('\u21b0'),
        ran_nav_slight_left('\u2196'),
        ran_nav_continue('\u2191'),
        ran_nav_slight_right('\u2197'),
        ran_nav_turn_right('\u21b1');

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
            // Each call makes a new instance, but the font is still loaded only once through the
            // static field.
            return new MarkMapFont();
        }
    }
}
