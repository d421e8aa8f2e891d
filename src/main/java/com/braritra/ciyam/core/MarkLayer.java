/*
 * Map overlay that draws category icons for marks stored in the local database, but only at or
 * above a fixed zoom level. Each draw works out the visible tiles. When that tile set differs from
 * the last one, the marks inside the tiles' combined area are reloaded; each mark is then painted
 * through a temporary Marker. Tap handling searches the same marks list, using the size of the
 * icon drawn last. draw, contains and tappedMark are synchronized on the layer, and tappedMark
 * returns null while the draw loop is running.
 */
package com.braritra.ciyam.core;

import android.content.Context;
import android.graphics.Color;

import com.velbevik.iconics.IconicsDrawable;
import com.velbevik.iconics.typeface.IIcon;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.fragments.MapFragment;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.Mark;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.telsanix.utils.ValidateUtils;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.util.LayerUtil;
import org.mapsforge.map.util.MapViewProjection;

public class MarkLayer extends Layer {

    public static final String CURRENT_MARK_SCALE_FACTOR_KEY = "CURRENT_MARK_SCALE_FACTOR_KEY";
    /**
     * Static, so it is shared by every instance. Each constructor call overwrites it, and
     * createBitmap reads it to scale every category icon.
     */
    public static float CURRENT_MARK_SCALE_FACTOR = 1;

    private final Context context;
    private final MapViewProjection mapViewProjection;
    private List<Mark> marks;
    /**
     * Minimum zoom at which draw does any work; below it the layer paints nothing.
     */
    private final byte drawZoomLevel;
    /**
     * True only during the draw loop, so tappedMark skips hit-testing until drawing has finished.
     */
    private boolean isInDrawing = false;

    private int horizontalOffset = 0, verticalOffset = 0;
    /**
     * Size of the bitmap drawn last, used by contains for every mark's hit box. Before the first
     * draw it is 24 by 24, and marks whose icons differ in size all share whichever size was drawn
     * last.
     */
    private int bitmapWidth = 24, bitmapHeight = 24;
    /**
     * Null until the first draw, so the first draw at a qualifying zoom always runs the query.
     */
    private Set<Tile> lastTileSet;

    public MarkLayer(Context context, MapView mapView, byte drawZoomLevel, float scaleFactor) {
        this.context = context;
        this.mapViewProjection = new MapViewProjection(mapView);
        this.marks = new ArrayList<>();
        this.drawZoomLevel = drawZoomLevel;
        CURRENT_MARK_SCALE_FACTOR = scaleFactor;
    }

    public byte getDrawZoomLevel() {
        return drawZoomLevel;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        if (zoomLevel >= drawZoomLevel) {
            final Set<Tile> currentTileSet = LayerUtil.getTiles(boundingBox, zoomLevel, displayModel.getTileSize());
            // The database is queried again only when the visible tile set changes, for the whole
            // area of those tiles. Panning within the same tiles reuses the loaded marks.
            if (!currentTileSet.equals(lastTileSet)) {
                lastTileSet = currentTileSet;
                // Starts from the view box and grows it by each tile's box, so the query covers
                // whole tiles. For example, when the view cuts through a tile, marks in that
                // tile's off-screen part are loaded too.
                BoundingBox tilesBox = boundingBox;
                for (Tile tile : currentTileSet)
                    tilesBox = tilesBox.extendBoundingBox(tile.getBoundingBox());
                // Replaces the list as a whole; a caller still holding the list from getMarks
                // keeps the old contents.
                this.marks = queryMarksByCategoryVisibleAndEnvelope(tilesBox.minLatitude, tilesBox.maxLatitude, tilesBox.minLongitude, tilesBox.maxLongitude, zoomLevel);
            }
            isInDrawing = true;
            for (final Mark mark : marks) {
                // A new bitmap is made for each mark in each frame. decrementRefCount below
                // releases it once the marker has drawn it.
                final Bitmap bitmap = createBitmap(mark, Boolean.TRUE.equals(mark.getIsFavorite()));
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                // The offsets are zero, so icons are centred on the mark's position. contains uses
                // the same offsets, so tap boxes line up with what is drawn.
                Marker marker = new Marker(new LatLong(mark.getLatitude(), mark.getLongitude()), bitmap, horizontalOffset, verticalOffset);
                marker.setDisplayModel(displayModel);
                marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
                bitmap.decrementRefCount();
            }
            isInDrawing = false;
        }
    }

    public Bitmap createBitmap(Mark mark, boolean isFavorite) {
        // Picks the category with the highest priority; on a tie the earliest one is kept. get(0)
        // requires the mark to have at least one category.
        CategoryMark modelCategoryMark = mark.getCategories().get(0);
        for (CategoryMark categoryMark : mark.getCategories()) {
            if (categoryMark.getCategory().getPriority() > modelCategoryMark.getCategory().getPriority())
                modelCategoryMark = categoryMark;
        }
        final Bitmap bitmap;
        if (modelCategoryMark != null && modelCategoryMark.getCategory() != null && modelCategoryMark.getCategory().getMobileIcon() != null) {
            IIcon iIcon;
            // Favorites always get the star icon, whatever their category.
            if (isFavorite) iIcon = MarkMapFont.Icon.ran_star;
            else
                try {
                    // The category's icon name is turned into an enum constant by adding the cif_
                    // prefix and replacing hyphens with underscores; for example, map-pin becomes
                    // cif_map_pin. A name with no matching constant falls back to the generic
                    // location icon.
                    iIcon = CiyamIconFont.Icon.valueOf("cif_" + modelCategoryMark.getCategory().getMobileIcon().replace("-", "_"));
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    iIcon = MarkMapFont.Icon.ran_location_alt;
                }
            final int fontPrimaryColor;
            // The colour is parsed only when it is a valid hex string; otherwise black is used.
            if (ValidateUtils.isValidHexColor(modelCategoryMark.getCategory().getIconColor()))
                fontPrimaryColor = Color.parseColor(modelCategoryMark.getCategory().getIconColor());
            else
                fontPrimaryColor = Color.BLACK;
            bitmap = MapFragment.createMarkerBitmap(context, iIcon.getName(), fontPrimaryColor, CURRENT_MARK_SCALE_FACTOR);
        } else
            bitmap = AndroidGraphicFactory.convertToBitmap(new IconicsDrawable(context, MarkMapFont.Icon.ran_location_alt).color(Color.BLACK).actionBarSize());
        return bitmap;
    }

    public synchronized boolean contains(Point center, Point point) {
        // Builds a box of the last drawn size around the centre, shifted by the offsets. For
        // example, centre (100, 200) with a 24 by 24 icon gives (88, 188) to (112, 212).
        final Rectangle r = new Rectangle(center.x - (float) bitmapWidth / 2 + horizontalOffset,
                center.y - (float) bitmapHeight / 2 + verticalOffset,
                center.x + (float) bitmapWidth / 2 + horizontalOffset,
                center.y + (float) bitmapHeight / 2 + verticalOffset);
        return r.contains(point);
    }

    public List<Mark> getMarks() {
        return marks;
    }

    /**
     * Returns the first mark, in list order, whose icon box holds the tap point, so overlapping
     * icons resolve to the earlier mark.
     */
    public synchronized Mark tappedMark(Point tapXY) {
        if (!isInDrawing) {
            for (Mark mark : marks) {
                // Projects with the map view's current position, so the hit test matches what is
                // on screen now, not when the marks were loaded.
                final Point markPoint = mapViewProjection.toPixels(new LatLong(mark.getLatitude(), mark.getLongitude()));
                if (contains(markPoint, tapXY))
                    return mark;
            }
        }
        return null;
    }

    /**
     * GROUP BY returns each mark only once, even when several of its categories match. A mark is
     * returned when it is active, it lies inside the box, and its parent id is null or 0. It also
     * needs a category that is active, not flagged invisible (IS_VISIBLE null or not 0) and whose
     * MIN_ZOOM to MAX_ZOOM range covers the zoom. The arguments bind to the placeholders in order.
     */
    private List<Mark> queryMarksByCategoryVisibleAndEnvelope(double latStart, double latEnd, double lonStart, double lonEnd, byte zoom) {
        return new MarkEntityDao().rawQuery(" JOIN CATEGORY_MARK CM ON T._ID=CM.MARK_ID JOIN CATEGORY C ON C._ID=CM.CATEGORY_ID " +
                "WHERE " +
                "T.ACTIVE=? AND " +
                "(C.IS_VISIBLE IS NULL OR C.IS_VISIBLE != ?)AND " +
                "T.LATITUDE BETWEEN ? AND ? AND T.LONGITUDE BETWEEN ? AND ? AND " +
                "C.ACTIVE=? AND " +
                " ? BETWEEN C.MIN_ZOOM AND C.MAX_ZOOM AND " +
                "(T.PARENT_ID IS NULL OR T.PARENT_ID=?) " +
                "GROUP BY T._ID", 1, 0, latStart, latEnd, lonStart, lonEnd, 1, zoom, 0);
    }
}
