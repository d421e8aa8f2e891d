// Stand-in for mapsforge's MapViewProjection: converts between the map view's pixels and positions (Mercator).
package org.mapsforge.map.util;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.model.MapViewPosition;

/**
 * The view's centre shows the position's centre at its zoom level.
 */
public class MapViewProjection {
    private final MapView mapView;

    public MapViewProjection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(LatLong latLong) {
        return MercatorProjection.getPixelRelative(latLong, mapSize(), getTopLeftPoint());
    }

    /**
     * Pixels beyond the map's edge give the edge.
     */
    public LatLong fromPixels(double x, double y) {
        long mapSize = mapSize();
        Point topLeftPoint = getTopLeftPoint();
        return MercatorProjection.fromPixels(Math.max(0, Math.min(mapSize, topLeftPoint.x + x)),
                Math.max(0, Math.min(mapSize, topLeftPoint.y + y)), mapSize);
    }

    /**
     * The view's top left corner in the map's absolute pixels.
     */
    public Point getTopLeftPoint() {
        Point center = MercatorProjection.getPixel(mapView.getModel().mapViewPosition.getCenter(), mapSize());
        return new Point(center.x - mapView.getWidth() / 2.0, center.y - mapView.getHeight() / 2.0);
    }

    public BoundingBox getBoundingBox() {
        LatLong topLeft = fromPixels(0, 0);
        LatLong bottomRight = fromPixels(mapView.getWidth(), mapView.getHeight());
        return new BoundingBox(bottomRight.latitude, topLeft.longitude, topLeft.latitude, bottomRight.longitude);
    }

    private long mapSize() {
        MapViewPosition mapViewPosition = mapView.getModel().mapViewPosition;
        return MercatorProjection.getMapSize(mapViewPosition.getZoomLevel(), mapView.getModel().displayModel.getTileSize());
    }
}
