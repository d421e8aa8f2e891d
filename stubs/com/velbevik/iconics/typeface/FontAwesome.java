// Stand-in for Android-Iconics 1.x's FontAwesome (renamed package): the icons the app uses, from the served FontAwesome 4.7 font.
package com.velbevik.iconics.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesome implements ITypeface {
    private static final String TTF_FILE = "fonts/fontawesome-webfont.ttf";
    private static Typeface typeface = null;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public String getMappingPrefix() {
        return "faw";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    /**
     * Only three icons exist here. Any other FontAwesome name throws from valueOf, whereas the
     * library's enum covers the whole font.
     */
    public enum Icon implements IIcon {
        faw_trash_o('\uf014'),
        faw_road('\uf018'),
        faw_download('\uf019');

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
            return new FontAwesome();
        }
    }
}
