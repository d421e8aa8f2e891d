// Stand-in for mapsforge's Marker: a bitmap centred on a position, shifted by the offsets.
package org.mapsforge.map.layer.overlay;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

public class Marker extends Layer {
    private final Bitmap bitmap;
    private final int horizontalOffset;
    private final int verticalOffset;
    private LatLong latLong;

    public Marker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        this.latLong = latLong;
        this.bitmap = bitmap;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    /**
     * Whether point falls on the bitmap drawn for a marker whose position is at center.
     */
    public synchronized boolean contains(Point center, Point point) {
        return bitmapArea(center).contains(point);
    }

    /**
     * A marker without a position draws nothing.
     */
    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // mapsforge's Marker also skips drawing when it has no bitmap; this stub does not check
        // the bitmap.
        if (latLong == null)
            return;
        Point center = MercatorProjection.getPixelRelative(latLong, MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize()), topLeftPoint);
        Rectangle area = bitmapArea(center);
        if (area.intersects(new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight())))
            canvas.drawBitmap(bitmap, (int) area.left, (int) area.top);
    }

    @Override
    public synchronized LatLong getPosition() {
        return latLong;
    }

    public synchronized LatLong getLatLong() {
        return latLong;
    }

    public synchronized void setLatLong(LatLong latLong) {
        this.latLong = latLong;
    }

    private Rectangle bitmapArea(Point center) {
        double left = center.x - bitmap.getWidth() / 2 + horizontalOffset;
        double top = center.y - bitmap.getHeight() / 2 + verticalOffset;
        return new Rectangle(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }
}
