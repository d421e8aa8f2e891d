// Stand-in for mapsforge's DisplayModel: the tile size from the device and user scale factors.
package org.mapsforge.map.model;

public class DisplayModel {
    private static final int DEFAULT_TILE_SIZE = 256;
    private static float defaultUserScaleFactor = 1f;
    private static float deviceScaleFactor = 1f;

    /**
     * This is taken once from the default. mapsforge can also set it for each model, but this stub
     * cannot.
     */
    private final float userScaleFactor = defaultUserScaleFactor;

    public static synchronized float getDefaultUserScaleFactor() {
        return defaultUserScaleFactor;
    }

    public static synchronized void setDefaultUserScaleFactor(float scaleFactor) {
        defaultUserScaleFactor = scaleFactor;
    }

    public static synchronized void setDeviceScaleFactor(float scaleFactor) {
        deviceScaleFactor = scaleFactor;
    }

    public synchronized int getTileSize() {
        return (int) Math.ceil(DEFAULT_TILE_SIZE * deviceScaleFactor * userScaleFactor);
    }
}
