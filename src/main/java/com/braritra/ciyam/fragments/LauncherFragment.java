/*
 * Shows the home screen: a grid of four shortcut tiles plus map-select, settings and update
 * buttons, and each tap opens another fragment through the host activity's replaceFragment.
 * onCreateView builds the tiles, and their order depends on the host's layout direction and the
 * screen orientation. The selected map and the update status live on the host activity, not here.
 * onResume subscribes to update-status changes and onPause unsubscribes, so the update button
 * tracks the status only while the fragment is resumed. The host activity must implement
 * OnLauncherFragmentInteractionListener, which onAttach checks, so the update button can ask it to
 * check for updates again.
 */
package com.braritra.ciyam.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.IconicsButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braritra.ciyam.R;
import com.braritra.ciyam.core.LauncherAdapter;
import com.braritra.ciyam.core.LauncherItem;
import com.braritra.ciyam.net.LoadUpdateResponseHandler;

import java.util.ArrayList;

import org.telsanix.components.PersianButton;
import org.telsanix.connectivity.LiveConnectivityManager;

public class LauncherFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoadUpdateResponseHandler.OnUpdateStatusChangedListener {

    /**
     * The host activity, cast in onAttach and cleared in onDetach; only the update button uses it,
     * when no update is currently known.
     */
    private OnLauncherFragmentInteractionListener mListener;
    /**
     * Kept as a field because onResume rewrites its text with the selected map's title after the
     * view is built.
     */
    private PersianButton mapSelectButton;
    /**
     * Kept as a field because onResume and onUpdateStatusChanged toggle its visibility long after
     * onCreateView.
     */
    private PersianButton updateButton;

    public LauncherFragment() {
    }

    /**
     * The argument bundle is empty; the fragment takes all its state from the host activity.
     */
    public static LauncherFragment newInstance() {
        LauncherFragment fragment = new LauncherFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_launcher, container, false);

        final ArrayList<LauncherItem> launcherItems = new ArrayList<>();

        // All four branches add the same four tiles, each with a new target fragment, and differ
        // only in order.
        if (this.getSuperActivity().isRtl()) {
            // Under right-to-left, both orientation branches use one order: map, categories,
            // route, favorite.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                launcherItems.add(new LauncherItem("{ran-globe}", this.getString(R.string.map), MapFragment.newInstance(), this.getResources().getColor(R.color.markmap_color)));
                launcherItems.add(new LauncherItem("{gmd-layers}", this.getString(R.string.categories), CategoryLauncherFragment.newInstance(), this.getResources().getColor(R.color.holo_green_light)));
                launcherItems.add(new LauncherItem("{gmd-directions}", this.getString(R.string.route), RouteFragment.newInstance(), this.getResources().getColor(R.color.holo_orange_light)));
                launcherItems.add(new LauncherItem("{ran-star}", this.getString(R.string.favorite), FavoriteFragment.newInstance(), this.getResources().getColor(R.color.holo_red_light)));
            } else {
                launcherItems.add(new LauncherItem("{ran-globe}", this.getString(R.string.map), MapFragment.newInstance(), this.getResources().getColor(R.color.markmap_color)));
                launcherItems.add(new LauncherItem("{gmd-layers}", this.getString(R.string.categories), CategoryLauncherFragment.newInstance(), this.getResources().getColor(R.color.holo_green_light)));
                launcherItems.add(new LauncherItem("{gmd-directions}", this.getString(R.string.route), RouteFragment.newInstance(), this.getResources().getColor(R.color.holo_orange_light)));
                launcherItems.add(new LauncherItem("{ran-star}", this.getString(R.string.favorite), FavoriteFragment.newInstance(), this.getResources().getColor(R.color.holo_red_light)));
            }
        } else {
            // Left-to-right landscape uses the exact reverse of the right-to-left order: favorite,
            // route, categories, map.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                launcherItems.add(new LauncherItem("{ran-star}", this.getString(R.string.favorite), FavoriteFragment.newInstance(), this.getResources().getColor(R.color.holo_red_light)));
                launcherItems.add(new LauncherItem("{gmd-directions}", this.getString(R.string.route), RouteFragment.newInstance(), this.getResources().getColor(R.color.holo_orange_light)));
                launcherItems.add(new LauncherItem("{gmd-layers}", this.getString(R.string.categories), CategoryLauncherFragment.newInstance(), this.getResources().getColor(R.color.holo_green_light)));
                launcherItems.add(new LauncherItem("{ran-globe}", this.getString(R.string.map), MapFragment.newInstance(), this.getResources().getColor(R.color.markmap_color)));
            } else {
                // Left-to-right portrait swaps each adjacent pair of the right-to-left order:
                // categories, map, favorite, route.
                launcherItems.add(new LauncherItem("{gmd-layers}", this.getString(R.string.categories), CategoryLauncherFragment.newInstance(), this.getResources().getColor(R.color.holo_green_light)));
                launcherItems.add(new LauncherItem("{ran-globe}", this.getString(R.string.map), MapFragment.newInstance(), this.getResources().getColor(R.color.markmap_color)));
                launcherItems.add(new LauncherItem("{ran-star}", this.getString(R.string.favorite), FavoriteFragment.newInstance(), this.getResources().getColor(R.color.holo_red_light)));
                launcherItems.add(new LauncherItem("{gmd-directions}", this.getString(R.string.route), RouteFragment.newInstance(), this.getResources().getColor(R.color.holo_orange_light)));
            }
        }

        // Each tile's fragment instance is created here, so a tap hands over that instance; a
        // recreated view builds fresh ones.
        LauncherAdapter launcherAdapter = new LauncherAdapter(launcherItems);

        GridView gridView = (GridView) view.findViewById(R.id.dashboard_grid);
        gridView.setAdapter(launcherAdapter);
        // Grid taps go to onItemClick; the three buttons share onClick, which dispatches on the
        // view id.
        gridView.setOnItemClickListener(this);

        mapSelectButton = (PersianButton) view.findViewById(R.id.button_map_select);
        mapSelectButton.setOnClickListener(this);

        IconicsButton settingButton = (IconicsButton) view.findViewById(R.id.button_setting);
        settingButton.setOnClickListener(this);

        updateButton = (PersianButton) view.findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time, with its own
        // name in the message, rather than later on a button tap.
        try {
            mListener = (OnLauncherFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLauncherFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status object may not exist yet, so registration is skipped until a later resume.
        if(getSuperActivity().getUpdateStatus() != null) {
            getSuperActivity().getUpdateStatus().setOnUpdateStatusChangedListener(this);
        }

        if(getSuperActivity().getSelectedMap() != null) {
            mapSelectButton.setText(getSuperActivity().getSelectedMap().getTitle());

            // getUpdateAvailable returns a Boolean that may be null, so it is null-checked before
            // unboxing. A map flagged true shows the button even if the global status says nothing
            // is available.
            if (getSuperActivity().getSelectedMap().getUpdateAvailable() != null && getSuperActivity().getSelectedMap().getUpdateAvailable()) {
                log("update status is :"+getSuperActivity().getSelectedMap().getUpdateAvailable());
                updateButton.setVisibility(View.VISIBLE);
            } else if(getSuperActivity().getUpdateStatus() != null && getSuperActivity().getUpdateStatus().isAvailable()) {
                // With no per-map flag, the global update status can still show the button.
                updateButton.setVisibility(View.VISIBLE);
            }else {
                updateButton.setVisibility(View.GONE);
            }
        } else {
            // Without a selected map the button asks for a selection, and update is never offered.
            mapSelectButton.setText(getString(R.string.please_select_map));
            updateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so status changes stop reaching this fragment's buttons while it is
        // not in front.
        if(getSuperActivity().getUpdateStatus() != null) {
            getSuperActivity().getUpdateStatus().setOnUpdateStatusChangedListener(null);
        }
    }
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean getShowTitle() {
        return false;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // Search is hidden only while no map is selected; otherwise the base class decides.
        return this.getSuperActivity().getSelectedMap() == null ? new int[]{R.id.action_search} : super.getHiddenMenuItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tile needs a selected map, so a tap without one only shows a toast.
        if (getSuperActivity().getSelectedMap() == null) {
            getSuperActivity().showToast(this.getString(R.string.please_select_map));
        } else {
            // The adapter item at the tapped position carries the fragment chosen in onCreateView.
            Fragment selectedFragment = ((LauncherItem) parent.getAdapter().getItem(position)).getFragment();

            if (selectedFragment instanceof MapFragment) {
                if (getSuperActivity().getSelectedMap() == null) {
                    selectedFragment = null;
                    log("Selected map is null.");
                }
            }

            if (selectedFragment != null) {
                getSuperActivity().replaceFragment(selectedFragment, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Map selection opens the map list in its launcher-select mode.
        if (v.getId() == R.id.button_map_select) {
            getSuperActivity().replaceFragment(MapListFragment.newInstance(MapListFragment.LAUNCHER_SELECT_INSTANCE_TYPE), true);
        } else if (v.getId() == R.id.button_setting) {
            getSuperActivity().replaceFragment(SettingFragment.newInstance(), true);
        } else if (v.getId() == R.id.button_update) {
            // The connection is checked first, so an offline tap only shows a toast.
            if(!LiveConnectivityManager.singleton(this.getActivity()).isConnectionEnabled()){
                getSuperActivity().showToast(getString(R.string.no_internet_connection));
            } else {
                if(getSuperActivity().getUpdateStatus() != null && getSuperActivity().getUpdateStatus().isAvailable()) {
                    // The status kind picks the screen: FILE_TYPE opens MapUpdateFragment and
                    // DATA_TYPE opens UpdateFragment. Any other kind does nothing.
                    if (getSuperActivity().getUpdateStatus().getKind().equals(LoadUpdateResponseHandler.UpdateStatus.FILE_TYPE)) {
                        getSuperActivity().replaceFragment(MapUpdateFragment.newInstance(), true);
                    } else if (getSuperActivity().getUpdateStatus().getKind().equals(LoadUpdateResponseHandler.UpdateStatus.DATA_TYPE)) {
                        getSuperActivity().replaceFragment(UpdateFragment.newInstance(), true);
                    }
                } else {
                    // With no available update known, the host is asked to refresh; the result
                    // comes back through onUpdateStatusChanged.
                    this.mListener.onRequestRefreshUpdate();
                }
            }
        }
    }

    @Override
    public void onUpdateStatusChanged(LoadUpdateResponseHandler.UpdateStatus updateStatus) {
        // A null status is treated the same as no update and hides the button.
        if(updateStatus != null && updateStatus.isAvailable()) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host activity, which owns the update check that this fragment can only
     * request.
     */
    public interface OnLauncherFragmentInteractionListener {
        void onRequestRefreshUpdate();
    }

}
