// Stand-in for mapsforge's MapViewPosition (with the fork's zoom listener): centre and zoom, kept within the zoom limits and the map limit.
package org.mapsforge.map.model;

import java.util.Observable;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;

/**
 * Observers are told after every change of centre or zoom. Moves are not animated.
 */
public class MapViewPosition extends Observable {
    private LatLong center = new LatLong(0, 0);
    private byte zoomLevel;
    private byte zoomLevelMin = 0;
    private byte zoomLevelMax = Byte.MAX_VALUE;
    private BoundingBox mapLimit;
    private OnZoomLevelChanged onZoomLevelChanged;

    public synchronized LatLong getCenter() {
        return center;
    }

    public synchronized byte getZoomLevel() {
        return zoomLevel;
    }

    /**
     * With a map limit set, the centre is moved to the nearest point inside it.
     */
    public void setCenter(LatLong latLong) {
        synchronized (this) {
            if (mapLimit == null)
                center = latLong;
            else
                center = new LatLong(Math.max(mapLimit.minLatitude, Math.min(mapLimit.maxLatitude, latLong.latitude)),
                        Math.max(mapLimit.minLongitude, Math.min(mapLimit.maxLongitude, latLong.longitude)));
        }
        notifyChange();
    }

    public void animateTo(LatLong latLong) {
        setCenter(latLong);
    }

    public void setMapPosition(MapPosition mapPosition) {
        setCenter(mapPosition.latLong);
        setZoomLevel(mapPosition.zoomLevel);
    }

    public void setZoomLevel(byte zoomLevel) {
        setZoom(zoomLevel);
    }

    public void zoomIn() {
        setZoom(getZoomLevel() + 1);
    }

    public void zoomOut() {
        setZoom(getZoomLevel() - 1);
    }

    public synchronized void setZoomLevelMax(byte zoomLevelMax) {
        this.zoomLevelMax = zoomLevelMax;
    }

    public synchronized void setZoomLevelMin(byte zoomLevelMin) {
        this.zoomLevelMin = zoomLevelMin;
    }

    public synchronized void setMapLimit(BoundingBox mapLimit) {
        this.mapLimit = mapLimit;
    }

    public void setOnZoomLevelChanged(OnZoomLevelChanged onZoomLevelChanged) {
        this.onZoomLevelChanged = onZoomLevelChanged;
    }

    /**
     * The zoom is clamped to the limits; the zoom listener is told on every call.
     */
    private void setZoom(int zoom) {
        synchronized (this) {
            zoomLevel = (byte) Math.max(zoomLevelMin, Math.min(zoomLevelMax, zoom));
        }
        if (onZoomLevelChanged != null)
            onZoomLevelChanged.onZoomChanged();
        notifyChange();
    }

    private void notifyChange() {
        setChanged();
        notifyObservers();
    }

    public interface OnZoomLevelChanged {
        void onZoomChanged();
    }
}
