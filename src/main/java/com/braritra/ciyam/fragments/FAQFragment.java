/*
 * Shows the frequently asked questions as one inflated layout. The title is shown, and settings
 * and search are listed as hidden actions.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;

/**
 * Frequently asked questions about the app, as one text.
 */
public class FAQFragment extends BaseFragment {
    public static FAQFragment newInstance() {
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        // An empty bundle, so getArguments is not null for fragments made through this factory.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Settings and search are the actions listed as hidden for this screen.
        return new int[]{R.id.action_app_settings, R.id.action_search};
    }

    @Override
    public String getTitle() {
        return getString(R.string.faq);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }
}
