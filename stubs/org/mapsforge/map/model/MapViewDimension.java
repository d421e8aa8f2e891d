// Stand-in for mapsforge's MapViewDimension (with the fork's listener): the map view's size in pixels.
package org.mapsforge.map.model;

import org.mapsforge.core.model.Dimension;

/**
 * This stub tells no observers of a new size, unlike mapsforge's MapViewDimension, which is
 * Observable.
 */
public class MapViewDimension {
    private Dimension dimension;
    private OnMapViewDimensionListener mapViewDimensionListener;

    public synchronized Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        synchronized (this) {
            this.dimension = dimension;
        }
        if (mapViewDimensionListener != null)
            mapViewDimensionListener.onAfterDimensionSet(this);
    }

    public void setMapViewDimensionListener(OnMapViewDimensionListener mapViewDimensionListener) {
        this.mapViewDimensionListener = mapViewDimensionListener;
    }

    public interface OnMapViewDimensionListener {
        void onAfterDimensionSet(MapViewDimension mapViewDimension);
    }
}
