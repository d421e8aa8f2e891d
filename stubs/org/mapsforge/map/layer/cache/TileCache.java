// Stand-in for mapsforge's TileCache: the map's tile folder; as no tiles are rendered, it only keeps and clears that folder.
package org.mapsforge.map.layer.cache;

import java.io.File;

public class TileCache {
    private final File cacheDirectory;
    private final boolean persistent;

    public TileCache(File cacheDirectory, boolean persistent) {
        this.cacheDirectory = cacheDirectory;
        this.persistent = persistent;
        cacheDirectory.mkdirs();
    }

    public void purge() {
        File[] files = cacheDirectory.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    /**
     * A persistent cache keeps its folder for the next start.
     */
    public void destroy() {
        if (!persistent) {
            purge();
            cacheDirectory.delete();
        }
    }
}
