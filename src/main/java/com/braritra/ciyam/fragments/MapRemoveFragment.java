/*
 * Lists downloaded maps as a multi-select list and deletes the chosen ones from an action-bar
 * button. Each tap toggles a map in the adapter's selection, and the delete button is shown only
 * while something is selected. Pressing delete shows a progress view, then deleteFiles runs. For
 * each chosen map it clears the current selection if needed, empties the map's folder and cache
 * folder, and deletes the database record. A continuation on the UI thread then re-queries the
 * maps and installs a fresh adapter. onItemClick uses deleteItem, so it relies on the options menu
 * having been created first.
 */
package com.braritra.ciyam.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import bolts.Continuation;
import bolts.Task;

import com.velbevik.iconics.IconicsDrawable;
import com.velbevik.iconics.typeface.FontAwesome;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MapOperationAdapter;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;

import java.io.File;
import java.util.List;

import org.telsanix.utils.FileUtils;

public class MapRemoveFragment extends BaseListFragment {

    /**
     * Set by getAdapter and replaced after every deletion. The delete action reads its selection
     * from this field.
     */
    MapOperationAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu. Both onItemClick and the delete flow use it.
     */
    MenuItem deleteItem;


    public static MapRemoveFragment newInstance() {
        MapRemoveFragment fragment = new MapRemoveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MapRemoveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and deleteItem stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_map_remove, menu);

        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setIcon(
                new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_trash_o)
                        .color(Color.WHITE)
                        .actionBarSize());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The trash icon is swapped for a progress layout here and restored in the
                // continuation.
                MenuItemCompat.setActionView(deleteItem, R.layout.actionbar_progress);

                // deleteFiles does all its work before returning a completed task, so the
                // continuation runs after every deletion. UI_THREAD_EXECUTOR makes the list and
                // menu updates happen on the main thread.
                deleteFiles(adapter.getSelectedItems()).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Re-querying the downloaded maps drops the deleted entries from the list.
                        adapter = new MapOperationAdapter((new MapEntityDao()).queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true)));
                        getListView().setAdapter(adapter);

                        MenuItemCompat.setActionView(deleteItem, null);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private Task<Void> deleteFiles(List<MapModel> items)
    {
        for(MapModel item : items)
        {
            // If a map being deleted is the one currently selected, the host is told there is no
            // selection (null) before its files go.
            if(getSuperActivity().getSelectedMap() != null && getSuperActivity().getSelectedMap().getId().equals(item.getId()))
            {
                getSuperActivity().onMapSelected(null);
            }

            // The cache and the database record are removed only when clearing the map folder
            // returns true. If that folder is missing, the record stays.
            if(MapRemoveFragment.removeMapDir(item.getId()))
            {
                MapRemoveFragment.removeMapCache(item.getId());
                item.delete();
            }
        }
        return Task.forResult(null);
    }


    public  static boolean removeMapDir(Long mapID)
    {
        File mapDir = new File(MarkMapApp.getAppPath(), mapID.toString());
        // Short-circuit evaluation returns false for a missing path or a non-folder without
        // calling clearDirectory.
        return mapDir.exists() && mapDir.isDirectory() && FileUtils.clearDirectory(mapDir);
    }

    public static boolean removeMapCache(Long mapID)
    {
        File cacheDir = new File(mapCacheDir(), mapID.toString());
        // The caller ignores this result, so a failed cache clear does not stop the record from
        // being deleted.
        return cacheDir.exists() && cacheDir.isDirectory() && FileUtils.clearDirectory(cacheDir);
    }

    public static String mapCacheDir()
    {
        // The cache root is the app path string with "cache/" appended. For map id 7,
        // removeMapCache looks at that root plus "7".
        return MarkMapApp.getAppPath() + "cache/";
    }



    @Override
    protected ListAdapter getAdapter() {

        MapEntityDao mapEntityDao = new MapEntityDao();
        adapter = new MapOperationAdapter(mapEntityDao.queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true)));
        return adapter;
    }

    @Override
    public String getTitle() {
        return getString(R.string.delete_map_list);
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
        MapOperationAdapter adapter = (MapOperationAdapter)parent.getAdapter();
        // This toggles the tapped map. If it is already selected it is removed, otherwise it is
        // added.
        if(adapter.getSelectedItems().contains(adapter.getItem(position))) {
            adapter.getSelectedItems().remove(adapter.getItem(position));
        }else{
            adapter.getSelectedItems().add((MapModel)adapter.getItem(position));
        }

        // The delete action stays visible only while at least one map is selected.
        deleteItem.setVisible(adapter.getSelectedItems().size() > 0);

        // This redraws the rows so they show the changed selection.
        adapter.notifyDataSetChanged();
    }

}
