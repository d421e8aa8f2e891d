/*
 * Shows the downloaded maps followed by three fixed rows that open the download, update and delete
 * screens. Tapping a map row tells the host activity, saves the map id in shared preferences and
 * then leaves the list. How it leaves depends on the instance type passed to newInstance: in
 * first-select mode the launcher replaces this fragment, otherwise the back stack is popped. The
 * host activity must implement OnMapListFragmentInteraction, and onAttach checks this.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MapAdapter;
import com.braritra.ciyam.core.MapItem;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnMapListFragmentInteraction}
 * interface.
 */
public class MapListFragment extends BaseListFragment {

    /**
     * These values are compared with mInstanceType in onItemClick. FIRST_SELECT leads to the
     * launcher, and any other value pops the back stack.
     */
    public static final Integer FIRST_SELECT_INSTANCE_TYPE = 0x01;
    public static final Integer LAUNCHER_SELECT_INSTANCE_TYPE = 0x02;


    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is only usable while
     * the fragment is attached.
     */
    private OnMapListFragmentInteraction mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MapListFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, it is rethrown with a message naming the activity, so a host
            // without the interface fails on attach rather than on its first click.
            mListener = (OnMapListFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMapListFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The type goes into the arguments Bundle, which the fragment manager restores when it
     * recreates the fragment through the empty constructor.
     */
    public static MapListFragment newInstance(int instanceType) {
        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListAdapter getAdapter() {
        // Map rows come first and exactly three action rows come last, because onItemClick finds
        // the action rows by their distance from the end. With two downloaded maps the count is 5,
        // so download is at 2, update at 3 and delete at 4.
        List<MapItem> items = new ArrayList<MapItem>();

        MapEntityDao mapEntityDao = new MapEntityDao();
        List<MapModel> maps = mapEntityDao.queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true));
        for(MapModel map : maps) {
            items.add(new MapItem(map.getTitle(), map));
        }

        // Action rows carry a null map, so they must never reach the item.getMap() calls below.
        items.add(new MapItem(getString(R.string.download_map_list), null));
        items.add(new MapItem(getString(R.string.update_map_list), null));
        items.add(new MapItem(getString(R.string.delete_map_list), null));

        return new MapAdapter(items);
    }

    @Override
    public String getTitle() {
        return getString(R.string.map_list_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[] {R.id.action_search};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapAdapter adapter = (MapAdapter)parent.getAdapter();

        if(adapter != null) {
            // These three end-of-list checks run before any map is read, which keeps the null-map
            // action rows away from getMap().
            if ((adapter.getCount() - 3) == position) {//Download Link
                getSuperActivity().replaceFragment(MapDownloadFragment.newInstance(), true);
                return;
            } else if ((adapter.getCount() - 2) == position) {//Update Link
                getSuperActivity().replaceFragment(MapUpdateFragment.newInstance(), true);
                return;
            } else if ((adapter.getCount() - 1) == position) {//Delete Link
                getSuperActivity().replaceFragment(MapRemoveFragment.newInstance(), true);
                return;
            }


            // Only map rows reach this point, so getMap() is non-null here.
            MapItem item = (MapItem)adapter.getItem(position);
            mListener.onMapSelected(item.getMap());

            SharedPreferences sp = getActivity()
                    .getSharedPreferences(
                            MainActivity.SHARED_PREFERENCE_KEY,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            // The id is saved under SELECTED_MAP_ID with apply(), which writes to disk
            // asynchronously.
            e.putLong(MainActivity.SELECTED_MAP_ID, item.getMap().getId())
                    .apply();


            // equals compares the Integer values, not the boxed references.
            if(mInstanceType.equals(FIRST_SELECT_INSTANCE_TYPE))
            {
                // In first-select mode this fragment is removed and the launcher is put in its
                // place. In other modes the back stack is popped, which returns to the screen that
                // pushed this list.
                getSuperActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commit();
                getSuperActivity().replaceFragment(LauncherFragment.newInstance(), false);
            }else{
                getFragmentManager().popBackStack();

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMapListFragmentInteraction {
        public void onMapSelected(MapModel map);
    }

}
