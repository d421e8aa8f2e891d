/*
 * Tests the map screen's jobs on map 1, installed and served by the replacement server: browsing
 * and location, a place's screen, the long-press menu, bookmarks on the map and shared links. Each
 * test opens the map through the dashboard's first tile and drives the mapsforge MapView with raw
 * touch events at pixels, converting between pixels and coordinates with MapViewProjection. After
 * each step the test idles the main looper so that clicks, dialogs and fragment changes take
 * effect. Some results are read from dialogs, from the bookmark table, from the route points kept
 * by MainActivity, or from a private action-mode field read by reflection.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map screen's jobs on map 1 installed from the replacement server: browsing, a place's
 * screen, the long-press menu and the bookmarks on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsScreenTest {
    /** Mark 101 of map 1, in category 2 (gas station). */
    private static final LatLong MARK_101 = new LatLong(35.7060, 51.3893);
    /**
     * The point of the bookmark that addBookmark stores in several tests.
     */
    private static final LatLong HOME = new LatLong(35.7120, 51.3960);

    /**
     * The rule runs the replacement server for each test; the feedback test reads the requests it
     * received.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();
    private MainActivity activity;

    @Before
    public void launchWithMapOfTehran() throws Exception {
        // The map has to be installed before launch, so that MainActivity starts with it.
        AppFixture.installMap(1);
        activity = AppFixture.launch(true);
    }

    @Test
    public void mapTileOpensAtTheStartKeepsThePositionWithinTheBoundsAndCentresOnAFix() {
        MapFragment map = openMap();
        MapViewPosition position = map.mapView.getModel().mapViewPosition;
        // The opening centre and zoom 14 come from installed map 1.
        assertEquals(new LatLong(35.7105, 51.398), position.getCenter());
        assertEquals(14, position.getZoomLevel());

        // The map is dragged 3000 pixels east and 3000 north, far past its edge; the centre stops
        // at 35.72, 51.407, inside the bounds.
        drag(map, 3000, -3000);
        assertEquals(new LatLong(35.72, 51.407), position.getCenter());
        // Zooming in takes the map to 15, so the check after reopening can tell a kept zoom from
        // the start zoom of 14.
        map.getView().findViewById(R.id.zoomIn).performClick();
        LatLong left = position.getCenter();
        activity.getSupportFragmentManager().popBackStackImmediate();

        map = openMap();
        position = map.mapView.getModel().mapViewPosition;
        assertEquals(left, position.getCenter());
        assertEquals(15, position.getZoomLevel());

        // With GPS enabled, the location action turns on tracking, and a simulated fix moves the
        // centre to it.
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RoboMenuItem locationItem = new RoboMenuItem(R.id.action_location);
        map.onOptionsItemSelected(locationItem);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7080);
        fix.setLongitude(51.3950);
        locations.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLong(35.7080, 51.3950), position.getCenter());
        assertTrue(map.myLocationOverlay.isMyLocationEnabled());

        // Choosing the same action a second time turns tracking off.
        map.onOptionsItemSelected(locationItem);
        assertFalse(map.myLocationOverlay.isMyLocationEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedPlaceOpensItsScreenAndAsFavouriteIsDrawnAsAStar() throws Exception {
        // The places must be loaded first, so that mark 101 is drawn and can be tapped.
        AppFixture.loadPlaces(activity);
        MapFragment map = openMap();
        // This snapshot is taken while the place is not a favourite, to compare with the one taken
        // after.
        int[] before = pixelsAround(map, MARK_101);
        press(map, pixelOf(map, MARK_101), false);
        map.getView().findViewById(R.id.show_mark_detail).performClick();
        ShadowLooper.idleMainLooper();

        MarkFragment place = (MarkFragment) AppFixture.current(activity);
        assertEquals("پمپ بنزین کارگر", ((TextView) place.getView().findViewById(R.id.tv_title)).getText().toString());
        place.getView().findViewById(R.id.action_favorite).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // shownMap draws the map again, so the new icon of mark 101 is on the bitmap read below.
        map = shownMap();
        assertTrue(new MarkEntityDao().queryEntityByKey(101L).getIsFavorite());
        int[] after = pixelsAround(map, MARK_101);
        assertFalse(Arrays.equals(before, after));
        // The square around the place must now contain pixels of exactly this colour.
        assertTrue(Arrays.stream(after).anyMatch(pixel -> pixel == Color.parseColor("#FF5722")));
    }

    @Test
    public void longPressSearchesNearbyAndReportsAProblemAtThePoint() throws Exception {
        MapFragment map = openMap();
        Point point = new Point(100, 150);
        LatLong pressed = latLongOf(map, point);
        // Item 0 of the long-press menu searches near the pressed point.
        longPressAndChoose(map, point, 0);
        SearchFragment search = (SearchFragment) AppFixture.current(activity);
        assertTrue(search.mSearchNearBy);
        // The search must be centred on the coordinates of the pressed pixel.
        assertEquals(pressed, new LatLong(search.mLatitude, search.mLongitude));
        activity.getSupportFragmentManager().popBackStackImmediate();

        map = shownMap();
        // Item 1 opens the problem report for the pressed point.
        longPressAndChoose(map, point, 1);
        View feedback = AppFixture.current(activity).getView();
        ((TextView) feedback.findViewById(R.id.email)).setText("user@mail.example");
        ((TextView) feedback.findViewById(R.id.description)).setText("این خیابان یک طرفه است");
        feedback.findViewById(R.id.send).performClick();
        // The report is sent off the main thread, so the test polls until the server has recorded
        // the request.
        AppFixture.waitUntil(() -> !replacementServer.get().getReceived("send-feedback").isEmpty());
        // The feedback parameter holds a JSON string, which is parsed here to read its type and
        // coordinates.
        JsonObject sent = new JsonParser().parse(replacementServer.get().getReceived("send-feedback").get(0).get("feedback").getAsString()).getAsJsonObject();
        assertEquals("ld", sent.get("type").getAsString());
        assertEquals(pressed, new LatLong(sent.get("lat").getAsDouble(), sent.get("lng").getAsDouble()));
    }

    @Test
    public void longPressAddsABookmarkShownOnTheMap() {
        MapFragment map = openMap();
        Point point = new Point(200, 120);
        LatLong pressed = latLongOf(map, point);
        // Item 2 opens the dialog that adds a bookmark at the pressed point.
        longPressAndChoose(map, point, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("خانه");
        ((TextView) dialog.findViewById(R.id.tv_description)).setText("طبقه دوم");
        ((CheckBox) dialog.findViewById(R.id.chk_show_on_map)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        List<BookmarkMark> bookmarks = new BookmarkMarkEntityDao().queryEntitiesByArgs(null);
        assertEquals(1, bookmarks.size());
        assertEquals("خانه", bookmarks.get(0).getTitle());
        assertEquals("طبقه دوم", bookmarks.get(0).getDescription());
        assertTrue(bookmarks.get(0).getShowOnMap());
        assertEquals(pressed, new LatLong(bookmarks.get(0).getLatitude(), bookmarks.get(0).getLongitude()));
        // A tap five pixels above the point hits the bookmark's pin, and the detail bar shows its
        // title.
        press(map, new Point(point.x, point.y - 5), false);
        assertEquals("خانه", ((TextView) map.getView().findViewById(R.id.mark_title)).getText().toString());
    }

    @Test
    public void longPressSetsTheRouteStartThenTheEndAndOpensTheRoute() {
        MapFragment map = openMap();
        // Item 4 sets the route start and leaves the map on screen.
        longPressAndChoose(map, new Point(80, 80), 4);
        assertEquals(latLongOf(map, new Point(80, 80)), activity.getRouteStartLatLong());
        assertTrue(AppFixture.current(activity) instanceof MapFragment);

        // Item 5 sets the route end and then opens the route screen.
        longPressAndChoose(map, new Point(220, 200), 5);
        assertEquals(latLongOf(map, new Point(220, 200)), activity.getRouteEndLatLong());
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
    }

    /**
     * The links of MapFragment's "send to others", MarkFragment's and
     * BookmarkMarkFragment's share, made on a Persian device, open their point in the app.
     */
    @Test
    public void linksSharedUnderAPersianLocaleOpenTheirPoint() throws Exception {
        AppFixture.loadPlaces(activity);
        long bookmarkId = addBookmark(HOME);
        Locale locale = Locale.getDefault();
        // The Persian locale is set for the whole block and restored in finally, so that no other
        // test runs with it.
        Locale.setDefault(new Locale("fa"));
        try {
            MapFragment map = openMap();
            Point point = new Point(150, 100);
            LatLong pressed = latLongOf(map, point);
            // Item 3 shares the point, after asking for a name in the prompt.
            longPressAndChoose(map, point, 3);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) prompt.findViewById(R.id.et_input)).setText("اینجا");
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertLinkOpens(pressed);

            press(map, pixelOf(map, MARK_101), false);
            map.getView().findViewById(R.id.show_mark_detail).performClick();
            ShadowLooper.idleMainLooper();
            AppFixture.current(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
            assertLinkOpens(MARK_101);
            activity.getSupportFragmentManager().popBackStackImmediate();

            map = shownMap();
            press(map, bookmarkPixel(map, HOME), false);
            map.getView().findViewById(R.id.show_mark_detail).performClick();
            ShadowLooper.idleMainLooper();
            BookmarkMarkFragment bookmark = (BookmarkMarkFragment) AppFixture.current(activity);
            // The screen that opens must be the one for the bookmark stored above.
            assertEquals(bookmarkId, (long) bookmark.getArguments().getLong("bookmark_id"));
            bookmark.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
            assertLinkOpens(HOME);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bookmarkOnTheMapIsEditedMovedRoutedToAndDeleted() throws Exception {
        long id = addBookmark(HOME);
        MapFragment map = openMap();
        // A long press on the pin starts the bookmark action mode, read below through its private
        // field.
        press(map, bookmarkPixel(map, HOME), true);
        ActionMode mode = actionMode(map);

        mode.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("خانه", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("خانه پدری");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("خانه پدری", new BookmarkMarkEntityDao().queryEntityByKey(id).getTitle());

        Point spot = new Point(60, 220);
        LatLong moved = latLongOf(map, spot);
        // The first move action arms the move, the tap places the bookmark there, and the second
        // move action saves the new point.
        mode.getMenu().performIdentifierAction(R.id.action_move_bookmark, 0);
        press(map, spot, false);
        mode.getMenu().performIdentifierAction(R.id.action_move_bookmark, 0);
        BookmarkMark bookmark = new BookmarkMarkEntityDao().queryEntityByKey(id);
        assertEquals(moved, new LatLong(bookmark.getLatitude(), bookmark.getLongitude()));
        // A move left by closing the bar, as Back does: a later tap moves nothing.
        mode.getMenu().performIdentifierAction(R.id.action_move_bookmark, 0);
        mode.finish();
        press(map, new Point(200, 300), false);
        // The bookmark is still found at the moved point, so the tap at 200, 300 moved nothing.
        press(map, bookmarkPixel(map, moved), true);
        mode = actionMode(map);

        // Routing to the bookmark sets it as the route end and opens the route screen.
        mode.getMenu().performIdentifierAction(R.id.action_route_me, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(moved, activity.getRouteEndLatLong());
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        map = shownMap();
        press(map, bookmarkPixel(map, moved), true);
        actionMode(map).getMenu().performIdentifierAction(R.id.action_remove, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, new BookmarkMarkEntityDao().queryEntitiesByArgs(null).size());
        // After the delete, a tap at the old pin shows no detail bar.
        press(map, bookmarkPixel(map, moved), false);
        assertEquals(View.GONE, map.getView().findViewById(R.id.mark_detail).getVisibility());
    }

    @Test
    public void bookmarkScreenShowsItOnTheMapAndSetsItAsRouteStartOrEnd() {
        long id = addBookmark(HOME);
        activity.replaceFragment(BookmarkMarkFragment.newInstance(0, id), true);
        ShadowLooper.idleMainLooper();
        BookmarkMarkFragment screen = (BookmarkMarkFragment) AppFixture.current(activity);
        assertEquals("خانه", ((TextView) screen.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("طبقه دوم", ((TextView) screen.getView().findViewById(R.id.tv_description)).getText().toString());

        // Showing the bookmark on the map centres the map on it at zoom 15.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_on_map));
        ShadowLooper.idleMainLooper();
        MapViewPosition position = ((MapFragment) AppFixture.current(activity)).mapView.getModel().mapViewPosition;
        assertEquals(HOME, position.getCenter());
        assertEquals(15, position.getZoomLevel());
        activity.getSupportFragmentManager().popBackStackImmediate();

        screen.getView().findViewById(R.id.button_route_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HOME, activity.getRouteStartLatLong());
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        ((BookmarkMarkFragment) AppFixture.current(activity)).getView().findViewById(R.id.button_route_end).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HOME, activity.getRouteEndLatLong());
    }

    private MapFragment openMap() {
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Tile 0 is the map screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return shownMap();
    }

    /** The map screen on top, laid out and drawn (marks are read as they are drawn). */
    private MapFragment shownMap() {
        // A hundred milliseconds of looper time let the map screen attach and lay out before it is
        // drawn.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        MapFragment map = (MapFragment) AppFixture.current(activity);
        screenOf(map);
        return map;
    }

    private static Bitmap screenOf(MapFragment map) {
        Bitmap screen = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into the bitmap is also what makes the map read its marks.
        map.mapView.draw(new Canvas(screen));
        return screen;
    }

    private static long addBookmark(LatLong latLong) {
        BookmarkMark bookmark = new BookmarkMark();
        bookmark.setTitle("خانه");
        bookmark.setDescription("طبقه دوم");
        bookmark.setShowOnMap(true);
        bookmark.setLatitude(latLong.latitude);
        bookmark.setLongitude(latLong.longitude);
        new BookmarkMarkEntityDao().insertOrReplaceEntity(bookmark);
        // The id was filled in by the insert.
        return bookmark.getId();
    }

    /**
     * The link in the text of the last share, opened by a new MainActivity as a VIEW intent, shows
     * the map at the point (the link carries six decimals).
     */
    private void assertLinkOpens(LatLong point) {
        // The share starts a chooser, whose EXTRA_INTENT holds the send intent that carries the
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the first run of characters that starts with http and ends at whitespace.
        Matcher link = Pattern.compile("http\\S+").matcher(text);
        assertTrue(text, link.find());
        // A second MainActivity opens the link as a VIEW intent; four seconds of looper time let
        // it show the map.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(link.group(), AppFixture.current(opened) instanceof MapFragment);
        LatLong shown = ((MapFragment) AppFixture.current(opened)).mapView.getModel().mapViewPosition.getCenter();
        // A tolerance of 1e-6 matches the six decimals that the link carries.
        assertEquals(point.latitude, shown.latitude, 1e-6);
        assertEquals(point.longitude, shown.longitude, 1e-6);
    }

    private static ActionMode actionMode(MapFragment map) throws Exception {
        // The action mode is private to MapFragment; a null value means a long press started no
        // mode.
        Field field = MapFragment.class.getDeclaredField("mBookmarkActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(map);
        assertNotNull(mode);
        return mode;
    }

    private void longPressAndChoose(MapFragment map, Point point, int item) {
        press(map, point, true);
        // The long press opens a list dialog, and the chosen index selects the menu entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static void press(MapFragment map, Point point, boolean longPress) {
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        if (longPress)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up event keeps the down time of the press, so the view sees one gesture.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger drawn from the middle by (-dx, -dy): the map moves dx pixels east and dy south. */
    private static void drag(MapFragment map, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // The drag starts at the centre of the view and moves to (x - dx, y - dy) in a single move
        // event.
        float x = map.mapView.getWidth() / 2f, y = map.mapView.getHeight() / 2f;
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - dx, y - dy, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Point pixelOf(MapFragment map, LatLong latLong) {
        // The returned pixel is relative to the map view, which is the frame the touch events use.
        return new MapViewProjection(map.mapView).toPixels(latLong);
    }

    /** A bookmark's pin stands on its point: a few pixels above it. */
    private static Point bookmarkPixel(MapFragment map, LatLong latLong) {
        Point point = pixelOf(map, latLong);
        return new Point(point.x, point.y - 5);
    }

    private static LatLong latLongOf(MapFragment map, Point point) {
        return new MapViewProjection(map.mapView).fromPixels((float) point.x, (float) point.y);
    }

    /** The drawn pixels in a 24-pixel square around the point. */
    private static int[] pixelsAround(MapFragment map, LatLong latLong) {
        Bitmap screen = screenOf(map);
        Point point = pixelOf(map, latLong);
        int[] pixels = new int[24 * 24];
        // With a stride of 24, the pixels are read row by row from 12 pixels left of and above the
        // point; a point at 120, 80 reads x from 108 to 131 and y from 68 to 91, so the point must
        // lie at least 12 pixels inside the bitmap.
        screen.getPixels(pixels, 0, 24, (int) point.x - 12, (int) point.y - 12, 24, 24);
        return pixels;
    }
}
