// Stand-in for Android-Iconics 1.x's Iconics (renamed package): the font registry and the "{prefix-name}" token styling.
package com.velbevik.iconics;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.velbevik.iconics.typeface.FontAwesome;
import com.velbevik.iconics.typeface.IIcon;
import com.velbevik.iconics.typeface.ITypeface;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Iconics {
    private static final Pattern TOKEN = Pattern.compile("\\{(\\w{3}[-_][\\w-]+)\\}");
    private static final HashMap<String, ITypeface> FONTS = new HashMap<String, ITypeface>();

    static {
        registerFont(new FontAwesome());
    }

    public static void registerFont(ITypeface font) {
        FONTS.put(font.getMappingPrefix(), font);
    }

    /**
     * Finds an icon by "prefix_name" or "prefix-name"; the first three characters name the font.
     * Returns null for an unregistered prefix; an unknown name in a known font throws.
     */
    static IIcon findIcon(String name) {
        String key = name.replace('-', '_');
        ITypeface font = FONTS.get(key.substring(0, 3));
        return font == null ? null : font.getIcon(key);
    }

    /**
     * Replaces each "{prefix-name}" token of a known icon by the icon's character in its font.
     * Tokens naming no known icon stay as they are.
     */
    public static CharSequence style(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = TOKEN.matcher(text);
        int removed = 0;
        while (matcher.find()) {
            IIcon icon;
            try {
                icon = findIcon(matcher.group(1));
            } catch (IllegalArgumentException e) {
                icon = null;
            }
            if (icon == null) continue;
            int start = matcher.start() - removed;
            builder.replace(start, matcher.end() - removed, String.valueOf(icon.getCharacter()));
            builder.setSpan(new TypefaceSpan(icon.getTypeface().getTypeface(context)), start, start + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            removed += matcher.end() - matcher.start() - 1;
        }
        return builder;
    }

    public static class IconicsBuilder {
        private Context context;
        private TextView view;

        public IconicsBuilder ctx(Context context) {
            this.context = context;
            return this;
        }

        public IconicsBuilder on(TextView view) {
            this.view = view;
            return this;
        }

        public void build() {
            view.setText(style(context, view.getText()));
        }
    }
}
