// Stand-in for mapsforge's TileRendererLayer: the base layer over a map file; it renders no tiles and draws nothing.
package org.mapsforge.map.layer.renderer;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.reader.MapFile;

public class TileRendererLayer extends Layer {
    private final MapFile mapFile;

    public TileRendererLayer(MapFile mapFile) {
        this.mapFile = mapFile;
    }

    public MapFile getMapDataStore() {
        return mapFile;
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
    }
}
