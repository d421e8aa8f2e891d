/*
 * Declares what each fragment reports about its title, menu and connectivity needs.
 */
package com.braritra.ciyam.fragments;

public interface IFragmentDetail {
    String getTitle();
    boolean getShowTitle();
    boolean getShowHomeAsUp();
    boolean needConnection();
    void onConnectionAvailable();
    int[] getHiddenMenuItems();
}
