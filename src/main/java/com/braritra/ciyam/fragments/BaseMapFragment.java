/*
 * Shared base for map fragments that hold a mapsforge MapView, its tile caches, a base render
 * layer and a my-location overlay. createTileCaches builds a tile cache from stored settings and
 * the view's current model, so mapView must be set first. onPause stops location tracking and
 * stores the viewport zoom and center in the map preferences.
 */
package com.braritra.ciyam.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewDimension;

public abstract class BaseMapFragment extends BaseFragment implements MyLocationOverlay.OnLocationOverlayListeners, Layer.OnLayerPressListener, MapViewDimension.OnMapViewDimensionListener {
    /**
     * Keys in the map SharedPreferences; latitude and longitude are stored as strings and zoom as
     * an int.
     */
    public static final String CURRENT_ZOOM_KEY = "CURRENT_ZOOM_KEY";
    public static final String CURRENT_LAT_KEY = "CURRENT_LAT_KEY";
    public static final String CURRENT_LONG_KEY = "CURRENT_LONG_KEY";
    public static final String CURRENT_SCALE_FACTOR_KEY = "CURRENT_SCALE_FACTOR_KEY";

    protected MapView mapView;
    /**
     * createTileCaches returns a fresh list and does not fill this field.
     */
    protected List<TileCache> tileCaches = new ArrayList<>();
    protected TileRendererLayer baseLayer;
    protected MyLocationOverlay myLocationOverlay;


    protected List<TileCache> createTileCaches() {
        SharedPreferences sharedPreferences = getSuperActivity().getMapSharedPreferences();
        // Threading and queue size come from the map preferences, persistence from the app's
        // preference file; the defaults are threaded, a queue of 4 and persistent.
        boolean threaded = sharedPreferences.getBoolean(MarkMapApp.SETTING_TILECACHE_THREADING, true);
        boolean persistent = getSuperActivity().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .getBoolean(MarkMapApp.SETTING_TILECACHE_PERSISTENT, true);
        int queueSize = sharedPreferences.getInt(MarkMapApp.SETTING_TILECACHE_QUEUESIZE, 4);

        List<TileCache> tileCaches = new ArrayList<>();
        // The cache id is the selected map's id, e.g. "12" for id 12, or the simple class name of
        // MarkMapApp when no map is selected, so each map keeps separate cached tiles. Tile size
        // and overdraw factor come from the MapView model, and the screen ratio is fixed at 1.
        tileCaches.add(AndroidUtil.createTileCache(getActivity(), getSuperActivity().getSelectedMap() != null ? getSuperActivity().getSelectedMap().getId().toString() : MarkMapApp.class.getSimpleName(),
                mapView.getModel().displayModel.getTileSize(), 1f, this.mapView.getModel().frameBufferModel.getOverdrawFactor(), threaded, queueSize, persistent));
        return tileCaches;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myLocationOverlay != null) {
            // Stops position updates while the fragment is not visible.
            myLocationOverlay.disableMyLocation();
        }
        if (mapView != null) {
            log("PUT VALUES");

            SharedPreferences.Editor editor = getSuperActivity().getMapSharedPreferences().edit();
            editor.putInt(CURRENT_ZOOM_KEY, mapView.getModel().mapViewPosition.getZoomLevel());
            // Doubles are written with String.valueOf, e.g. 35.7 becomes "35.7", so readers must
            // parse them back.
            editor.putString(CURRENT_LAT_KEY, String.valueOf(mapView.getModel().mapViewPosition.getCenter().latitude));
            editor.putString(CURRENT_LONG_KEY, String.valueOf(mapView.getModel().mapViewPosition.getCenter().longitude));
            // apply writes in the background without blocking the pause.
            editor.apply();
        }

    }
}
