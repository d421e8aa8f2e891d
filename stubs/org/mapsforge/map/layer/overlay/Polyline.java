// Stand-in for mapsforge's Polyline: a line through its positions, drawn with the given paint.
package org.mapsforge.map.layer.overlay;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

public class Polyline extends Layer {
    private final GraphicFactory graphicFactory;
    private final List<LatLong> latLongs = new CopyOnWriteArrayList<>();
    private final Paint paintStroke;

    public Polyline(Paint paintStroke, GraphicFactory graphicFactory) {
        this.paintStroke = paintStroke;
        this.graphicFactory = graphicFactory;
    }

    /**
     * The live list: positions added to it are drawn.
     */
    public List<LatLong> getLatLongs() {
        return latLongs;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // mapsforge's Polyline also skips drawing when the paint is null; this stub does not check
        // the paint.
        Iterator<LatLong> iterator = latLongs.iterator();
        if (!iterator.hasNext())
            return;
        long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
        Path path = graphicFactory.createPath();
        Point point = MercatorProjection.getPixelRelative(iterator.next(), mapSize, topLeftPoint);
        path.moveTo((float) point.x, (float) point.y);
        while (iterator.hasNext()) {
            point = MercatorProjection.getPixelRelative(iterator.next(), mapSize, topLeftPoint);
            path.lineTo((float) point.x, (float) point.y);
        }
        canvas.drawPath(path, paintStroke);
    }
}
