/*
 * Builds the settings screen from four fixed row lists and a few direct controls, and writes each
 * choice to the shared preferences named by MainActivity.SHARED_PREFERENCE_KEY. List taps either
 * open a choice dialog (map text scale, mark scale, font), clear recent searches, or replace this
 * screen with the visible-categories, feedback or about fragment. Check boxes save on every change
 * through onCheckedChanged. The seek bar only updates a field and its label, and that distance is
 * written once in onPause. Some choices also change in-memory state at once: the map display
 * scale, which triggers a tile cache purge, and MarkLayer's current scale factor.
 */
package com.braritra.ciyam.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.core.DialogUtils;
import com.braritra.ciyam.core.MarkLayer;
import com.braritra.ciyam.core.RecentSearchSuggestionProvider;

import org.telsanix.components.PersianCheckBox;
import org.telsanix.components.PersianTextView;
import org.telsanix.utils.TypefaceUtils;
import org.telsanix.utils.ViewUtils;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.model.DisplayModel;

public class SettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener ,SeekBar.OnSeekBarChangeListener{


    /**
     * Latest seek bar value. It starts from the stored preference, or
     * SearchFragment.BUFFER_DISTANCE when none is saved, and is persisted only in onPause.
     */
    private int bufferDistance;
    /**
     * Shows bufferDistance followed by the meter string and is rewritten on every progress change.
     */
    private PersianTextView distanceBufferTv;

    /**
     * Sets an empty argument bundle; the screen takes no parameters.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        // Each call fills one list by view id. The listener switches on the row position, so case
        // numbers must follow the order of the strings passed here.
        addListViewAdapter(rootView, R.id.search_items, new String[]{
                getString(R.string.clear_search_cache)
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Uses the same authority and mode as the app's recent-search provider, so
                        // it clears that provider's history.
                        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                                RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE);
                        suggestions.clearHistory();
                        getSuperActivity().showToast(getString(R.string.search_history_cleared));
                        break;
                }

            }
        });

        addListViewAdapter(rootView, R.id.map_items, new String[]{
                getString(R.string.set_map_font_scale)
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Dialog positions 0 to 3 map to scale factors 0.7, 1, 1.5 and 2. Any
                        // other position keeps the 0.7 default.
                        ArrayAdapter<String> fontSizeAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_dialog_menu, R.id.text1);
                        fontSizeAdapter.add(getString(R.string.small));
                        fontSizeAdapter.add(getString(R.string.normal));
                        fontSizeAdapter.add(getString(R.string.large));
                        fontSizeAdapter.add(getString(R.string.extra_large));
                        DialogUtils.showListDialog(getActivity(), fontSizeAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float fontSize = 0.7f;
                                switch (which) {
                                    case 0:
                                        fontSize = 0.7f;
                                        break;
                                    case 1:
                                        fontSize = 1f;
                                        break;
                                    case 2:
                                        fontSize = 1.5f;
                                        break;
                                    case 3:
                                        fontSize = 2f;
                                        break;
                                }
                                // The new scale is stored first so it survives restarts, then
                                // compared with the live display model's default.
                                getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putFloat(BaseMapFragment.CURRENT_SCALE_FACTOR_KEY, fontSize).apply();
                                float currentScale = DisplayModel.getDefaultUserScaleFactor();
                                // Only a real change resets the default scale and purges the tile
                                // caches, so tiles drawn at the old scale are rendered again. For
                                // example, going from 1 to 1.5 purges every cache, while picking 1
                                // again only saves the value.
                                if (fontSize != currentScale) {
                                    DisplayModel.setDefaultUserScaleFactor(fontSize);
                                    // When the activity has no tile caches, only the default scale
                                    // factor changes.
                                    if (getSuperActivity().getTileCaches() != null) {
                                        for (TileCache tileCache : getSuperActivity().getTileCaches()) {
                                            tileCache.purge();
                                        }
                                    }
                                }
                            }
                        });
                        break;
                }

            }
        });
        addListViewAdapter(rootView, R.id.categories_items, new String[]{
                getString(R.string.categories_size),
                getString(R.string.visible_categories)
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Same four choices and factors as the map text scale, but applied to
                        // marks.
                        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_dialog_menu, R.id.text1);
                        listAdapter.add(getString(R.string.small));
                        listAdapter.add(getString(R.string.normal));
                        listAdapter.add(getString(R.string.large));
                        listAdapter.add(getString(R.string.extra_large));
                        DialogUtils.showListDialog(getActivity(), listAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float scaleFactor = 0.7f;
                                switch (which) {
                                    case 0:
                                        scaleFactor = 0.7f;
                                        break;
                                    case 1:
                                        scaleFactor = 1f;
                                        break;
                                    case 2:
                                        scaleFactor = 1.5f;
                                        break;
                                    case 3:
                                        scaleFactor = 2f;
                                        break;
                                }
                                // Also set on MarkLayer's static field so the new value is in
                                // effect without reading preferences again.
                                getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putFloat(MarkLayer.CURRENT_MARK_SCALE_FACTOR_KEY, scaleFactor).apply();
                                MarkLayer.CURRENT_MARK_SCALE_FACTOR = scaleFactor;
                            }
                        });
                        break;
                    case 1:
                        // The categories screen needs a selected map, so without one only a toast
                        // is shown.
                        if (getSuperActivity().getSelectedMap() != null) {
                            getSuperActivity().replaceFragment(VisibleCategoryFragment.newInstance(), true);
                        } else {
                            getSuperActivity().showToast(getString(R.string.please_select_map));
                        }
                        break;
                }

            }
        });

        addListViewAdapter(rootView, R.id.setting_items, new String[]{
                getString(R.string.font),
                getString(R.string.send_feedback),
                getString(R.string.about_us)
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The picked position itself is stored as the font type: 0 for the first
                        // entry, 1 for the second.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_dialog_menu, R.id.text1);
                        arrayAdapter.add(getString(R.string.yekan_font));
                        arrayAdapter.add(getString(R.string.default_font));
                        DialogUtils.showListDialog(getActivity(), arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
                                editor.putInt(TypefaceUtils.ARG_FONT_TYPE_KEY, which).apply();
                                // apply updates the in-memory preferences at once, so
                                // refreshTypeface can already read the new font type.
                                getSuperActivity().refreshTypeface();
                            }
                        });
                        break;
                    case 1:
                        getSuperActivity().replaceFragment(FeedbackFragment.newInstance(), true);
                        break;
                    case 2:
                        getSuperActivity().replaceFragment(AboutFragment.newInstance(), true);
                        break;
                }
            }
        });

        PersianTextView serialTv = (PersianTextView) rootView.findViewById(R.id.serial_tv);
        // The text is the my_serial string followed directly by the generated value, with no
        // separator added here.
        serialTv.setText(String.format("%s%s",getString(R.string.my_serial),AppSettings.generateIMEI()));

        SharedPreferences sharedPreferences = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);

        PersianCheckBox keepScreenOnChk = (PersianCheckBox) rootView.findViewById(R.id.keep_screen_on_chk);
        keepScreenOnChk.setChecked(sharedPreferences.getBoolean(MainActivity.MAP_VIEW_KEEP_SCREEN_ON, false));
        // The listener is attached after setChecked, so restoring the stored state does not
        // trigger a save.
        keepScreenOnChk.setOnCheckedChangeListener(this);

        PersianCheckBox snapToLocationChk = (PersianCheckBox) rootView.findViewById(R.id.snap_to_location_chk);
        snapToLocationChk.setChecked(sharedPreferences.getBoolean(MainActivity.SNAP_TO_LOCATION, false));
        snapToLocationChk.setOnCheckedChangeListener(this);

        PersianCheckBox persistTiles = (PersianCheckBox)rootView.findViewById(R.id.persist_tile_cache);
        // Tile cache persistence defaults to on when never set, unlike the other two check boxes.
        persistTiles.setChecked(sharedPreferences.getBoolean(MarkMapApp.SETTING_TILECACHE_PERSISTENT,true));
        persistTiles.setOnCheckedChangeListener(this);

        SeekBar bufferDistanceSk = (SeekBar)rootView.findViewById(R.id.buffer_distance_sk);
        bufferDistance = sharedPreferences.getInt(MainActivity.BUFFER_DISTANCE_KEY,SearchFragment.BUFFER_DISTANCE);
        // These increments act on the current progress before setProgress, which then sets the
        // primary progress to the stored distance. The secondary progress keeps its increment.
        bufferDistanceSk.incrementProgressBy(100);
        bufferDistanceSk.incrementSecondaryProgressBy(100);
        bufferDistanceSk.setProgress(bufferDistance);
        // The listener is attached after setProgress, so the initial value does not pass through
        // onProgressChanged.
        bufferDistanceSk.setOnSeekBarChangeListener(this);

        distanceBufferTv = (PersianTextView)rootView.findViewById(R.id.distance_buffer_tv);
        // The label is set by hand because the listener was not called for the initial value.
        distanceBufferTv.setText(String.format("%d %s",bufferDistance,getString(R.string.meter)));
        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.setting_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{R.id.action_search};
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        // Each box is matched by view id and only its own key is written. A view with any other id
        // leaves the edit empty, and apply still runs.
        if (buttonView.getId() == R.id.keep_screen_on_chk) {
            editor.putBoolean(MainActivity.MAP_VIEW_KEEP_SCREEN_ON, isChecked);
        } else if (buttonView.getId() == R.id.snap_to_location_chk) {
            editor.putBoolean(MainActivity.SNAP_TO_LOCATION, isChecked);
        } else if(buttonView.getId()==R.id.persist_tile_cache){
            editor.putBoolean(MarkMapApp.SETTING_TILECACHE_PERSISTENT,isChecked);
        }
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        // The seek bar value reaches preferences only here, so any distance change is saved
        // whenever the fragment pauses.
        editor.putInt(MainActivity.BUFFER_DISTANCE_KEY,bufferDistance);
        editor.apply();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Takes every change, from the user or from code. For example, dragging to 500 shows 500
        // plus the meter string, and 500 is saved on pause.
        bufferDistance = progress;
        distanceBufferTv.setText(String.format("%d %s",bufferDistance,getString(R.string.meter)));
    }

    /**
     * Nothing happens at drag start or end, because saving is left to onPause.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Wraps the strings in an adapter using the item_setting layout and attaches the click
     * listener. ViewUtils.createNonScrollListView is called last, once the adapter is in place.
     */
    private void addListViewAdapter(View view, int listViewId, String[] items, AdapterView.OnItemClickListener listener) {
        ListView listView = (ListView) view.findViewById(listViewId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_setting, R.id.title);
        for (String item : items) {
            adapter.add(item);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        ViewUtils.createNonScrollListView(listView);
    }

}
