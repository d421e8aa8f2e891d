/*
 * Shows the licence text for the bundled libraries and map data from one inflated layout. The
 * title is shown, and settings and search are listed as hidden actions.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;

/**
 * The licences of the libraries and the map data the app ships.
 */
public class LicenseFragment extends BaseFragment {
    public static LicenseFragment newInstance() {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        // Empty arguments are still set, so getArguments is not null for fragments made here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public int[] getHiddenMenuItems() {
        // The same two actions as the other text screens are listed as hidden here.
        return new int[]{R.id.action_app_settings, R.id.action_search};
    }

    @Override
    public String getTitle() {
        return getString(R.string.license);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }
}
