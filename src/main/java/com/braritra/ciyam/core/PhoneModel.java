/*
 * Gathers device details when constructed. It stores two fixed version strings, the model, brand,
 * board and SDK level, an identifier from AppSettings.generateIMEI and a screen size label. All
 * fields are private and final and are set only here.
 */
package com.braritra.ciyam.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class PhoneModel {

    private final String ghVersion;
    private final String mfVersion;
    private final int sdk;
    private final String model;
    private final String brand;
    private final String board;
    private final String serial;
    private final String display;

    public PhoneModel(Context context) {
        ghVersion = "0.4.1";
        mfVersion = "0.5.1";
        // set model
        model = Build.MODEL;

        // set brand
        brand = Build.BRAND;

        // set board
        board = Build.BOARD;

        // set api sdk version
        sdk = Build.VERSION.SDK_INT;

        // set serial
        serial = AppSettings.generateIMEI();

        // set display
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The mask keeps only the size bits of screenLayout. The four known sizes get a readable
        // label, and any other value, such as undefined, falls back to Build.DISPLAY.
        switch (layout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                display = "Large Screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                display = "XLarge Screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                display = "Normal Screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                display = "Small Screen";
                break;
            default:
                display = Build.DISPLAY;
                break;
        }
    }
}
