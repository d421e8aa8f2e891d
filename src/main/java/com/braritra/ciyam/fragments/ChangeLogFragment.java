/*
 * Shows the change log as a full screen by inflating the same layout the change-log dialog uses.
 * The title is shown, and settings and search are listed as hidden actions.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;

/**
 * The change log of the app versions: the same list the change-log dialog shows.
 */
public class ChangeLogFragment extends BaseFragment {
    public static ChangeLogFragment newInstance() {
        ChangeLogFragment fragment = new ChangeLogFragment();
        Bundle args = new Bundle();
        // The bundle is empty; setting it still means getArguments gives a bundle rather than null
        // for fragments made here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_log, container, false);
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Settings and search are listed as hidden while this screen is shown.
        return new int[]{R.id.action_app_settings, R.id.action_search};
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_changelog);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }
}
