package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braritra.ciyam.R;

/**
 * A screen holding one list. The adapter is asked for once per created view, so coming back to the
 * screen shows fresh rows; row clicks go to the subclass.
 */
public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
        return view;
    }

    public ListView getListView() {
        return listView;
    }

    protected abstract ListAdapter getAdapter();
}
