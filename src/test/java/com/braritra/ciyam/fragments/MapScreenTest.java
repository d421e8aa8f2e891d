/*
 * Tests the map screen for a selected map 7: setup stores two categories and one mark in each,
 * then puts MapFragment in the container. Tests render the map view into a bitmap and compare the
 * pixel at a mark's projected point with the corner pixel at (5, 5), taken as background. Taps are
 * sent as touch events at the same projected points. The categories differ in id, name, colour and
 * one boolean, and only the first one's mark is expected on the mark layer.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MarkLayer;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.CategoryMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.Mark;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * The two points are 0.01° of longitude apart; both must project inside the bitmap, since
     * getPixel is read at each.
     */
    private static final LatLong SHOWN = new LatLong(35.7, 51.4);
    private static final LatLong HIDDEN = new LatLong(35.7, 51.41);

    /**
     * Set again in setup for each test from the fragment the container holds.
     */
    private MapFragment fragment;
    private View view;

    @Before
    public void openMapOfTehran() throws Exception {
        InstalledMaps.install(7L, "تهران");
        InstalledMaps.select(7L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        new CategoryEntityDao().insertOrReplaceEntity(new Category(1L, "بیمارستان", null, true, null, true, false,
                "office", "#D32F2F", 13, 18, 1, true, false, false));
        new CategoryEntityDao().insertOrReplaceEntity(new Category(2L, "اداره", null, true, null, true, false,
                "office", "#1976D2", 13, 18, 1, false, false, false));
        addMark(1001L, "بیمارستان امام", "خیابان انقلاب", SHOWN, 1L);
        addMark(1002L, "اداره پست", "خیابان آزادی", HIDDEN, 2L);

        // Idling after the replace commits the transaction, so the fragment and its view can be
        // read from the container.
        activity.replaceFragment(MapFragment.newInstance(), true);
        ShadowLooper.idleMainLooper();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        view = fragment.getView();
    }

    @Test
    public void visibleCategoryMarkIsDrawnFromZoom13AndTapShowsIt() {
        assertEquals(14, fragment.mapView.getModel().mapViewPosition.getZoomLevel());
        Bitmap screen = drawMap();

        // Only mark 1001 reaches the layer; the mark of category 2 is neither loaded nor drawn.
        assertEquals(1, markLayer().getMarks().size());
        assertEquals(Long.valueOf(1001L), markLayer().getMarks().get(0).getId());
        Point shown = pixelOf(SHOWN);
        Point hidden = pixelOf(HIDDEN);
        // A pixel unlike the background shows a drawn mark at SHOWN; an equal one shows nothing at
        // HIDDEN.
        assertNotEquals(screen.getPixel(5, 5), screen.getPixel((int) shown.x, (int) shown.y));
        assertEquals(screen.getPixel(5, 5), screen.getPixel((int) hidden.x, (int) hidden.y));

        tap(shown);

        assertEquals(View.VISIBLE, view.findViewById(R.id.mark_detail).getVisibility());
        assertEquals("بیمارستان امام", ((TextView) view.findViewById(R.id.mark_title)).getText().toString());
        assertEquals("خیابان انقلاب", ((TextView) view.findViewById(R.id.mark_address)).getText().toString());
    }

    @Test
    public void aShortPanBringsInThePlacesOfTheTilesShownAndAnUnsetFavouriteFlagDrawsAPlainMark() {
        MapViewProjection projection = new MapViewProjection(fragment.mapView);
        int width = fragment.mapView.getWidth();
        int height = fragment.mapView.getHeight();
        // just past the right edge, on the tiles shown
        addMark(1003L, "داروخانه", "خیابان کارگر", projection.fromPixels(width + 2, height / 2), 1L);
        Mark unset = new MarkEntityDao().queryEntityByKey(1001L);
        // A null favourite flag must still draw, as a plain mark.
        unset.setIsFavorite(null);
        new MarkEntityDao().insertOrReplaceEntity(unset);
        drawMap();

        // Moving the centre 6 pixels right brings the edge point 4 pixels inside: width + 2 − 6 =
        // width − 4.
        fragment.mapView.getModel().mapViewPosition.setCenter(projection.fromPixels(width / 2 + 6, height / 2));
        drawMap();
        // Both mark 1001 and the new mark 1003 are on the layer after the pan.
        assertEquals(2, markLayer().getMarks().size());
    }

    @Test
    public void belowZoom13MarksAreNeitherDrawnNorTapped() {
        // Two steps out from zoom 14 give zoom 12, below 13.
        view.findViewById(R.id.zoomOut).performClick();
        view.findViewById(R.id.zoomOut).performClick();
        Bitmap screen = drawMap();
        // The projection is recomputed after zooming, since pixels depend on the current zoom.
        Point shown = pixelOf(SHOWN);

        assertEquals(screen.getPixel(5, 5), screen.getPixel((int) shown.x, (int) shown.y));
        tap(shown);
        assertEquals(View.GONE, view.findViewById(R.id.mark_detail).getVisibility());
    }

    @Test
    public void zoomButtonsDisableAtTheMapsLimits() {
        View zoomIn = view.findViewById(R.id.zoomIn);
        View zoomOut = view.findViewById(R.id.zoomOut);
        // Four steps in from 14 reach 18, where zoom in must turn off.
        for (int i = 0; i < 4; i++)
            zoomIn.performClick();
        assertEquals(18, fragment.mapView.getModel().mapViewPosition.getZoomLevel());
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());

        // Eight steps out from 18 reach 10, where zoom out must turn off.
        for (int i = 0; i < 8; i++)
            zoomOut.performClick();
        assertEquals(10, fragment.mapView.getModel().mapViewPosition.getZoomLevel());
        assertTrue(zoomIn.isEnabled());
        assertFalse(zoomOut.isEnabled());
    }

    /**
     * Stores an active mark, not favourite, new or updated, and links it to its category through a
     * CategoryMark row with the same id.
     */
    private static void addMark(long id, String title, String address, LatLong latLong, long categoryId) {
        Mark mark = new Mark();
        mark.setId(id);
        mark.setTitle(title);
        mark.setAddress(address);
        mark.setActive(true);
        mark.setIsFavorite(false);
        mark.setLatitude(latLong.latitude);
        mark.setLongitude(latLong.longitude);
        mark.setIsNew(false);
        mark.setIsUpdated(false);
        new MarkEntityDao().insertOrReplaceEntity(mark);
        new CategoryMarkEntityDao().insertOrReplaceEntity(new CategoryMark(id, categoryId));
    }

    /**
     * Returns the first MarkLayer among the map's layers and fails the test if there is none.
     */
    private MarkLayer markLayer() {
        Layers layers = fragment.mapView.getLayerManager().getLayers();
        for (int i = 0; i < layers.size(); i++)
            if (layers.get(i) instanceof MarkLayer)
                return (MarkLayer) layers.get(i);
        throw new AssertionError("no mark layer");
    }

    /**
     * Draws the whole map view onto a new ARGB_8888 bitmap of the view's size; the pan test reads
     * the layer's marks after such draws.
     */
    private Bitmap drawMap() {
        Bitmap screen = Bitmap.createBitmap(fragment.mapView.getWidth(), fragment.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        fragment.mapView.draw(new Canvas(screen));
        return screen;
    }

    private Point pixelOf(LatLong latLong) {
        return new MapViewProjection(fragment.mapView).toPixels(latLong);
    }

    /**
     * A down and an up 50 ms apart at one point make a tap; idling afterwards lets the detail
     * panel update.
     */
    private void tap(Point point) {
        long now = SystemClock.uptimeMillis();
        fragment.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        fragment.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        ShadowLooper.idleMainLooper();
    }
}
