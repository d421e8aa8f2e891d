/*
 * Plain value for one launcher entry: an icon string, a title, the Fragment it is tied to and a
 * color int. All four are set once in the constructor and exposed only through getters.
 */
package com.braritra.ciyam.core;

import android.support.v4.app.Fragment;

public class LauncherItem {
    private final String title;
    private final String icon;
    private Fragment fragment;
    private int color;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public LauncherItem(String icon, String title, Fragment fragment, int color) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
        this.color = color;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getColor() {
        return color;
    }
}
