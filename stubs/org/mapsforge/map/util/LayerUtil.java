// Stand-in for mapsforge's LayerUtil: the tiles that cover a box.
package org.mapsforge.map.util;

import java.util.HashSet;
import java.util.Set;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;

public final class LayerUtil {
    private LayerUtil() {
    }

    public static Set<Tile> getTiles(BoundingBox boundingBox, byte zoomLevel, int tileSize) {
        int left = MercatorProjection.longitudeToTileX(boundingBox.minLongitude, zoomLevel);
        int right = MercatorProjection.longitudeToTileX(boundingBox.maxLongitude, zoomLevel);
        int top = MercatorProjection.latitudeToTileY(boundingBox.maxLatitude, zoomLevel);
        int bottom = MercatorProjection.latitudeToTileY(boundingBox.minLatitude, zoomLevel);
        Set<Tile> tiles = new HashSet<>();
        for (int tileY = top; tileY <= bottom; tileY++)
            for (int tileX = left; tileX <= right; tileX++)
                tiles.add(new Tile(tileX, tileY, zoomLevel, tileSize));
        return tiles;
    }
}
