/*
 * End-to-end Robolectric tests of routing and search on map 1 from the replacement server. The
 * routing tests wait for the route graph to be unpacked and loaded. They set the start and end
 * points through the map picker, favourites, GPS fixes or direct calls on MainActivity, and then
 * read the turn list, toasts and polylines drawn on the map. The search tests load the places,
 * query from the action bar, near a fix or near a map point, and open each count's list. Routes,
 * search results and suggestions arrive later than the actions that ask for them, so the helpers
 * shown, list and turns poll with AppFixture.waitUntil until a new fragment or adapter appears.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.LauncherItem;
import com.braritra.ciyam.core.SearchResult;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.Facility;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.Instruction;
import com.velbevik.iconics.Iconics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
    /** Corners of the server's street grid: Enghelab/Kargar and Fatemi/Valiasr. */
    private static final LatLong SOUTH_WEST = new LatLong(35.701, 51.389);
    /**
     * Routing between the two corners gives the 3.7 km route that the first test checks. The
     * picker tap and the map check use it too.
     */
    private static final LatLong NORTH_EAST = new LatLong(35.72, 51.407);
    /** Found in five streets, five places, four categories and two facilities of the server's map 1. */
    private static final String QUERY = "ان";
    /** On Keshavarz by Felestin: a kilometre around it holds Felestin and every place of the map. */
    private static final LatLong POINT = new LatLong(35.71, 51.398);

    /**
     * The server provides map 1, its route archive and its places for every test.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();
    private MainActivity activity;

    /** Start from the map picker, end from a favourite: km, minutes, Persian turns with icons; reverse; the route and a turn on the map. */
    @Test
    public void routeFromMapPickerToFavouriteShowsTurnsReversesAndDrawsOnMap() throws Exception {
        launchWithRouteGraph();
        addBookmark(NORTH_EAST);
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Clicks the dashboard item whose launcher fragment is a RouteFragment. The item is found
        // by type, not by a fixed position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((LauncherItem) grid.getAdapter().getItem(i)).getFragment() instanceof RouteFragment)
                grid.performItemClick(null, i, i);
        RouteFragment route = shown(RouteFragment.class);
        // Points can be chosen only after the graph is loaded, which is when getHopper stops
        // returning null.
        AppFixture.waitUntil(() -> activity.getHopper() != null);

        route.getView().findViewById(R.id.select_start_point_button).performClick();
        // Dialog item 0 opens the map picker for the start point.
        chooseInDialog(0);
        MapFragment picker = shown(MapFragment.class);
        press(picker, SOUTH_WEST, false);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        endFromFavourite();
        route = shown(RouteFragment.class);
        ListView turns = turns(route, null);
        // The tap goes through pixels and back, so the start is compared with a 1e-5 tolerance
        // instead of exactly.
        assertEquals(SOUTH_WEST.latitude, activity.getRouteStartLatLong().latitude, 1e-5);
        assertEquals(SOUTH_WEST.longitude, activity.getRouteStartLatLong().longitude, 1e-5);
        assertEquals("مسافت: 3.7 کیلومتر", ((TextView) route.getView().findViewById(R.id.distance)).getText().toString());
        assertEquals("زمان تقریبی: 3 دقیقه", ((TextView) route.getView().findViewById(R.id.millis)).getText().toString());
        assertEquals(Arrays.asList("در خیابان کارگر ادامه دهید", "به راست بپیچید و وارد بلوار کشاورز شوید",
                "به چپ بپیچید و وارد خیابان ولیعصر شوید", "به مقصد رسیدید"), column(turns, R.id.description));
        // The turn icons are compared with the text that Iconics styles for the same icon names.
        assertEquals(Iconics.style(activity, "{ran-nav-turn-right}").toString(), column(turns, R.id.icon).get(1));
        assertEquals(Iconics.style(activity, "{ran-nav-turn-left}").toString(), column(turns, R.id.icon).get(2));

        route.onOptionsItemSelected(new RoboMenuItem(R.id.action_reverse));
        // The old adapter is passed so that the wait lasts until the reversed route has replaced
        // it.
        turns = turns(route, turns.getAdapter());
        assertEquals(NORTH_EAST, activity.getRouteStartLatLong());
        assertEquals("در خیابان ولیعصر ادامه دهید", column(turns, R.id.description).get(0));

        route.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_on_map));
        List<LatLong> line = polyline(shown(MapFragment.class));
        assertEquals(NORTH_EAST.latitude, line.get(0).latitude, 1e-4);
        // After reversing, the line runs from the north-east corner to the south-west one. The
        // first point and the last point are checked with a 1e-4 tolerance.
        assertEquals(SOUTH_WEST.longitude, line.get(line.size() - 1).longitude, 1e-4);

        // Going back returns to the route screen, which builds its turn list again, so no earlier
        // adapter is passed.
        activity.onBackPressed();
        route = shown(RouteFragment.class);
        turns = turns(route, null);
        Instruction turn = (Instruction) turns.getAdapter().getItem(1);
        turns.performItemClick(null, 1, 1);
        line = polyline(shown(MapFragment.class));
        // Clicking a turn draws only that instruction's points, so the line has the same length
        // and first point as the instruction's points.
        assertEquals(turn.getPoints().getSize(), line.size());
        assertEquals(new LatLong(turn.getPoints().getLatitude(0), turn.getPoints().getLongitude(0)), line.get(0));
    }

    /** Done on a point picker with no point asks for one and stays; after a tap it goes back with the point. */
    @Test
    public void doneWithoutAPointAsksForOneAndStaysOnThePicker() throws Exception {
        AppFixture.installMap(1);
        activity = AppFixture.launch(true);
        activity.replaceFragment(RouteFragment.newInstance(), true);
        shown(RouteFragment.class).getView().findViewById(R.id.select_start_point_button).performClick();
        chooseInDialog(0);
        MapFragment picker = shown(MapFragment.class);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(activity.getString(R.string.please_select_route_point), AppFixture.toastText(activity));
        // The picker must still be the current fragment after the toast.
        assertEquals(picker, AppFixture.current(activity));

        press(picker, SOUTH_WEST, false);
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shown(RouteFragment.class).getView().findViewById(R.id.select_end_point_button).performClick();
        chooseInDialog(0);
        picker = shown(MapFragment.class);
        // The end picker gets no tap. Done does nothing, because the start picker's point is not
        // reused.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(picker, AppFixture.current(activity));
        assertEquals(SOUTH_WEST.latitude, activity.getRouteStartLatLong().latitude, 1e-5);
        assertEquals(null, activity.getRouteEndLatLong());
    }

    /** Route-me to a bookmark opened from the map takes the start from a fix, and only from one inside the map's bounds. */
    @Test
    public void routeMeTakesTheStartFromTheFirstFixInsideTheMap() throws Exception {
        launchWithRouteGraph();
        addBookmark(NORTH_EAST);
        LocationManager locations = routeMeFromTheBookmark();
        // A fix at 35.9, 51.6 lies outside the map's bounds. It is refused with a toast, and no
        // start point is set.
        AppFixture.fix(locations, 35.9, 51.6);
        assertEquals(activity.getString(R.string.out_of_bounding_box), AppFixture.toastText(activity));
        assertEquals(null, activity.getRouteStartLatLong());

        // Going back shows the bookmark again, and asking for a route once more waits for a new
        // fix.
        activity.onBackPressed();
        shown(BookmarkMarkFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_route_me));
        RouteFragment route = shown(RouteFragment.class);
        AppFixture.fix(locations, 35.7055, 51.3935);
        // Waiting for the turn list shows that the route was computed from the second fix.
        turns(route, null);
        assertEquals(new LatLong(35.7055, 51.3935), activity.getRouteStartLatLong());
        assertEquals(NORTH_EAST, activity.getRouteEndLatLong());
    }

    /** From a fix to a bookmark on a road that no other road reaches, routing fails with its message. */
    @Test
    public void pointsWithNoRoadBetweenThemGiveTheRoutingError() throws Exception {
        launchWithRouteGraph();
        // This bookmark lies on a road that no other road reaches, so routing from the fix cannot
        // succeed and the error toast is expected.
        addBookmark(new LatLong(35.715, 51.393));
        LocationManager locations = routeMeFromTheBookmark();
        AppFixture.fix(locations, 35.7055, 51.3935);
        AppFixture.waitUntil(() -> activity.getString(R.string.error_routing).equals(AppFixture.toastText(activity)));
    }

    /** A routing that throws, here on a graph never loaded, is told as the routing error. */
    @Test
    public void routingThatThrowsGivesTheRoutingError() throws Exception {
        AppFixture.installMap(1);
        activity = AppFixture.launch(true);
        // The GraphHopper passed here was never loaded, so routing between the two corners throws.
        activity.onHopperLoaded(new GraphHopper());
        activity.onRouteStartPointSelected(SOUTH_WEST, false, false);
        activity.onRouteEndPointSelected(NORTH_EAST, false, true);
        shown(RouteFragment.class);
        AppFixture.waitUntil(() -> activity.getString(R.string.error_routing).equals(AppFixture.toastText(activity)));
    }

    /**
     * A query from the action bar counts everywhere, is kept as a suggestion, and each count opens its list (the
     * facility list, like its count, without the inactive one); a street is drawn to its last point and fitted;
     * a fix counts near; a SEARCH intent matching nothing shows no counts.
     */
    @Test
    public void searchCountsOpenTheirListsAndAStreetIsDrawnOnTheMap() throws Exception {
        launchWithPlaces();
        FacilityEntityDao facilities = new FacilityEntityDao();
        Facility cardReader = facilities.queryEntityByKey(4L);
        // Facility 4 is made inactive before the query, so the facility count is 1 instead of the
        // 2 facilities that match.
        cardReader.setActive(false);
        facilities.insertOrReplaceEntity(cardReader);
        activity.searchView.setQuery(QUERY, true);
        SearchFragment search = shown(SearchFragment.class);
        // The counts are streets, places, categories and facilities: 5, 5, 4 and 1.
        assertEquals(Arrays.asList("5", "5", "4", "1"), column(list(search, R.id.list), R.id.counter));
        AppFixture.waitUntil(() -> {
            // Reads the recent-suggestion provider on each poll until its first row holds the
            // query. The cursor is closed every time.
            try (Cursor saved = activity.getContentResolver().query(Uri.parse("content://com.braritra.ciyam.RecentSearchSuggestionProvider/suggestions"), null, null, null, null)) {
                return saved.moveToFirst() && QUERY.equals(saved.getString(saved.getColumnIndex("query")));
            }
        });

        list(search, R.id.list).performItemClick(null, 0, 0);
        ListView streets = list(shown(SearchResultFragment.class), R.id.items);
        assertEquals("خیابان انقلاب", ((SearchResult) streets.getAdapter().getItem(0)).getTitle());
        streets.performItemClick(null, 0, 0);
        MapFragment map = shown(MapFragment.class);
        // The street is drawn through all its points from the south-west corner, and the map is
        // fitted to it.
        assertEquals(Arrays.asList(SOUTH_WEST, new LatLong(35.701, 51.398), new LatLong(35.701, 51.407)), polyline(map));
        // The fitted centre is the middle of the street's extent: (51.389 + 51.407) / 2 = 51.398,
        // with latitude 35.701.
        assertEquals(35.701, map.mapView.getModel().mapViewPosition.getCenter().latitude, 1e-9);
        assertEquals(51.398, map.mapView.getModel().mapViewPosition.getCenter().longitude, 1e-9);

        // The expected sizes of the lists for the places, categories and facilities rows.
        int[] rows = {5, 4, 1};
        // The first back leaves the map for the street results. Each back in the loop then returns
        // to the search counts.
        activity.onBackPressed();
        for (int row = 1; row <= 3; row++) {
            activity.onBackPressed();
            list(shown(SearchFragment.class), R.id.list).performItemClick(null, row, row);
            ShadowLooper.idleMainLooper();
            Fragment opened = AppFixture.current(activity);
            // Places open a MarkListFragment, whose rows are counted on its RecyclerView.
            // Categories and facilities open list fragments, which are counted on their ListView.
            assertEquals(rows[row - 1], opened instanceof MarkListFragment ? marks(opened) : ((BaseListFragment) opened).getListView().getAdapter().getCount());
        }
        ((BaseListFragment) AppFixture.current(activity)).getListView().performItemClick(null, 0, 0);
        // The single active facility opens a mark list with 3 places.
        assertEquals(3, marks(shown(MarkListFragment.class)));

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two backs lead from that mark list, through the facility list, to the search counts.
        activity.onBackPressed();
        activity.onBackPressed();
        search = shown(SearchFragment.class);
        // The current adapter is kept so that the wait can tell when the near results have
        // replaced it.
        final ListAdapter everywhere = list(search, R.id.list).getAdapter();
        search.getView().findViewById(R.id.tgb_near).performClick();
        AppFixture.fix(locations, POINT.latitude, POINT.longitude);
        final ListView near = (ListView) search.getView().findViewById(R.id.list);
        AppFixture.waitUntil(() -> near.getAdapter() != everywhere);
        // Near POINT only one street matches, while all five places still do.
        assertEquals(Arrays.asList("1", "5", "5", "3"), column(near, R.id.counter));

        final ListAdapter nearby = near.getAdapter();
        // A new SEARCH intent is delivered to the running activity, the same way a system search
        // would deliver it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ققق"));
        search = shown(SearchFragment.class);
        final ListView none = (ListView) search.getView().findViewById(R.id.list);
        // The wait must skip both the missing adapter and the near adapter from before the intent.
        AppFixture.waitUntil(() -> none.getAdapter() != null && none.getAdapter() != nearby);
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(activity.getString(R.string.item_not_found), ((TextView) search.getView().findViewById(R.id.empty)).getText().toString());
    }

    /** Near a long-pressed map point, on a device writing Persian digits: streets are counted and listed, places within the radius just saved. */
    @Test
    public void nearSearchFromAMapPointTakesTheSavedRadiusUnderAPersianLocale() throws Exception {
        launchWithPlaces();
        Locale locale = Locale.getDefault();
        // The default locale is set to Persian so that numbers are formatted with Persian digits.
        // The finally block restores it, so later tests keep the old default.
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals(Arrays.asList("1", "5", "5", "6"), nearCounts());
            // as SettingFragment saves the distance
            activity.getSharedPreferences("MARK_MAP_APP", Context.MODE_PRIVATE).edit().putInt("BUFFER_DISTANCE_KEY", 500).commit();
            // With the smaller radius only three counts are shown, and each of them is 1.
            assertEquals(Arrays.asList("1", "1", "1"), nearCounts());
            list(AppFixture.current(activity), R.id.list).performItemClick(null, 0, 0);
            ListView streets = list(shown(SearchResultFragment.class), R.id.items);
            assertEquals(1, streets.getAdapter().getCount());
            assertEquals("خیابان فلسطین", ((SearchResult) streets.getAdapter().getItem(0)).getTitle());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The counts of a search near POINT, opened from a long press on the map. */
    private List<String> nearCounts() throws Exception {
        activity.replaceFragment(MapFragment.newInstance(), true);
        // The long press opens a dialog, and item 0 starts a search near the pressed point.
        press(shown(MapFragment.class), POINT, true);
        chooseInDialog(0);
        SearchFragment near = shown(SearchFragment.class);
        // The query is set after the near search is open, so the counts are for the area around
        // POINT.
        activity.searchView.setQuery(QUERY, true);
        return column(list(near, R.id.list), R.id.counter);
    }

    private void launchWithPlaces() throws Exception {
        AppFixture.installMap(1);
        activity = AppFixture.launch(true);
        AppFixture.loadPlaces(activity);
    }

    private static ListView list(Fragment fragment, int id) throws Exception {
        final ListView list = (ListView) fragment.getView().findViewById(id);
        // Returns only once the list has an adapter, because results are filled in asynchronously.
        AppFixture.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static int marks(Fragment markList) {
        // Counts the adapter's items, so it does not depend on how many rows are laid out.
        return ((RecyclerView) markList.getView().findViewById(R.id.rv_marks)).getAdapter().getItemCount();
    }

    private void launchWithRouteGraph() throws Exception {
        // The installed map's model names the route archive that is checked below.
        final MapModel map = AppFixture.installMap(1);
        activity = AppFixture.launch(true);
        // MainActivity unpacks the route graph in the background; the folder is complete when every entry has its size
        AppFixture.waitUntil(() -> {
            File mapDir = new File(MarkMapApp.getAppPath(), "1");
            try (ZipFile zip = new ZipFile(new File(mapDir, map.getRouteFile()))) {
                for (ZipEntry entry : Collections.list(zip.entries()))
                    if (new File(new File(mapDir, "tehran-router"), entry.getName()).length() != entry.getSize()) return false;
            }
            return true;
        });
    }

    /** With GPS on, opens bookmark 1 from the map and asks for a route to it; returns once the graph is loaded. */
    private LocationManager routeMeFromTheBookmark() throws Exception {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.replaceFragment(MapFragment.newInstance(), true);
        // The map is shown first, so the bookmark below is opened on top of it as it would be from
        // the map.
        shown(MapFragment.class);
        activity.replaceFragment(BookmarkMarkFragment.newInstance(BookmarkMarkFragment.INSTANCE_TYPE_SHOW_FROM_MAP, 1L), true);
        shown(BookmarkMarkFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_route_me));
        shown(RouteFragment.class);
        // Returns only once the graph is loaded, so the fix that the caller simulates next is used
        // for routing.
        AppFixture.waitUntil(() -> activity.getHopper() != null);
        return locations;
    }

    private <T extends Fragment> T shown(final Class<T> type) throws Exception {
        // Polls until the top fragment has the requested type, then returns it cast to that type.
        AppFixture.waitUntil(() -> type.isInstance(AppFixture.current(activity)));
        return type.cast(AppFixture.current(activity));
    }

    private static void chooseInDialog(int item) {
        // Idles before the click so the dialog exists, and again after it so the chosen item's
        // action has run.
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static void press(MapFragment map, LatLong latLong, boolean longPress) {
        // The point is turned into pixels through the map view's current projection, so the map
        // must already be laid out and positioned.
        Point point = new MapViewProjection(map.mapView).toPixels(latLong);
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        // Idling one second of looper time between down and up lets the long-press timeout fire.
        if (longPress) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up event carries the same down time and pixel, so it completes a tap or a long press
        // at one point without a move.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The turn list once a route other than the one shown before has arrived. */
    private static ListView turns(RouteFragment route, final ListAdapter before) throws Exception {
        final ListView list = (ListView) route.getView().findViewById(R.id.list1);
        // A null before accepts any adapter. Otherwise the wait lasts until a different route has
        // been shown.
        AppFixture.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list;
    }

    private void addBookmark(LatLong latLong) {
        // A null id lets the store assign one. The last argument is false for every bookmark added
        // here.
        new BookmarkMarkEntityDao().insertOrReplaceEntity(new BookmarkMark(null, "خانه", "", latLong.latitude, latLong.longitude, false));
    }

    private void endFromFavourite() throws Exception {
        shown(RouteFragment.class).getView().findViewById(R.id.select_end_point_button).performClick();
        // Item 2 of the end-point dialog opens the favourites list, and the click picks the first
        // row's point.
        chooseInDialog(2);
        RecyclerView list = (RecyclerView) shown(FavoriteFragment.class).getView().findViewById(R.id.rv_marks);
        // Idles so that the favourites rows are bound before the first child is clicked.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.parent_layout).performClick();
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    private static List<LatLong> polyline(MapFragment map) {
        Layers layers = map.mapView.getLayerManager().getLayers();
        for (int i = 0; i < layers.size(); i++)
            if (layers.get(i) instanceof Polyline) return ((Polyline) layers.get(i)).getLatLongs();
        throw new AssertionError("no line on the map");
    }
}
