// Stand-in for mapsforge 0.5.1's AndroidUtil: makes the tile cache and the base layer.
package org.mapsforge.map.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    /**
     * The cache is the folder named id in the app's external cache folder as a device lays it out
     * (external storage/Android/data/package/cache), where the app clears a map's tiles. No tiles
     * are rendered, so the size, threading and queue arguments have nothing to size.
     */
    public static TileCache createTileCache(Context context, String id, int tileSize, float screenRatio, double overdraw,
                                            boolean threaded, int queueSize, boolean persistent) {
        return new TileCache(new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + id), persistent);
    }

    /**
     * The layer draws nothing, so the cache, theme and drawing options are not used.
     */
    public static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition, MapFile mapFile,
                                                            XmlRenderTheme renderTheme, boolean hasAlpha, boolean renderLabels) {
        return new TileRendererLayer(mapFile);
    }
}
