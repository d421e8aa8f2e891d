// Stand-in for the Google Material addon of Android-Iconics 1.x (renamed package): the icons the app uses, from the served Google Material font.
package com.velbevik.google_material_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.velbevik.iconics.typeface.IIcon;
import com.velbevik.iconics.typeface.ITypeface;

public class GoogleMaterial implements ITypeface {
    private static final String TTF_FILE = "fonts/google_material_design.ttf";
    private static Typeface typeface = null;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public String getMappingPrefix() {
        return "gmd";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    /**
     * Only the icons listed here exist in this stub. getIcon, through Icon.valueOf, throws
     * IllegalArgumentException for any other Google Material name, which the library's full icon
     * set would return.
     */
    public enum Icon implements IIcon {
        gmd_access_time('\ue192'),
        gmd_add('\ue145'),
        gmd_check('\ue5ca'),
        gmd_check_box('\ue834'),
        gmd_check_box_outline_blank('\ue835'),
        gmd_chevron_left('\ue5cb'),
        gmd_clear('\ue14c'),
        gmd_close('\ue5cd'),
        gmd_delete('\ue872'),
        gmd_directions('\ue52e'),
        gmd_email('\ue0be'),
        gmd_file_download('\ue2c4'),
        gmd_gps_fixed('\ue1b3'),
        gmd_gps_off('\ue1b5'),
        gmd_info('\ue88e'),
        gmd_layers('\ue53b'),
        gmd_local_phone('\ue551'),
        gmd_location_searching('\ue1b7'),
        gmd_map('\ue55b'),
        gmd_mode_edit('\ue254'),
        gmd_place('\ue55f'),
        gmd_refresh('\ue5d5'),
        gmd_remove('\ue15b'),
        gmd_search('\ue8b6'),
        gmd_settings('\ue8b8'),
        gmd_share('\ue80d'),
        gmd_smartphone('\ue32c'),
        gmd_swap_vert('\ue8d5'),
        gmd_thumb_up('\ue8dc'),
        gmd_view_headline('\ue8ee'),
        gmd_web('\ue051');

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
            return new GoogleMaterial();
        }
    }
}
