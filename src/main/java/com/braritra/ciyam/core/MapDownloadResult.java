/*
 * Immutable holder that pairs a file with the map it belongs to and, optionally, a second map kept
 * as currentMap.
 */
package com.braritra.ciyam.core;

import com.braritra.ciyam.models.app.MapModel;

import java.io.File;

public class MapDownloadResult {
    private final File file;
    private final MapModel map;
    private final MapModel currentMap;

    public MapDownloadResult(File file, MapModel map, MapModel currentMap) {
        this.file = file;
        this.map = map;
        this.currentMap = currentMap;
    }

    public MapDownloadResult(File file, MapModel map) {
        this.file = file;
        this.map = map;
        // The two-argument form leaves currentMap null, so callers of getCurrentMap must handle
        // null.
        this.currentMap = null;
    }

    public MapModel getMap() {
        return map;
    }

    public File getFile() {
        return file;
    }

    public MapModel getCurrentMap() {
        return currentMap;
    }
}
