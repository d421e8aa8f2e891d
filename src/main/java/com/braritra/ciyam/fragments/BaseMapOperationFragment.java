/*
 * Base for screens using the fragment_map_download layout. It marks the screen as needing a
 * connection, hides search, and inflates an expandable list that shows its empty view whenever the
 * adapter has no items. The inflated layout must also contain the progress views that
 * BaseWaitableFragment.onViewCreated looks up.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MapDownloadAdapter;

public abstract class BaseMapOperationFragment extends BaseConnectionRequiredFragment {
    protected MapDownloadAdapter adapter;
    ExpandableListView listView;
    boolean isBusy = false;

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{R.id.action_search};
    }

    @Override
    public boolean needConnection() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_download, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        return view;
    }
}
