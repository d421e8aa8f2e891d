/*
 * End-to-end Robolectric tests of browsing places. The setup uses AppFixture to install map 1 from
 * the replacement server, launch MainActivity and load its places. The tests then click through
 * the dashboard grid, the category grids and lists, mark lists, a mark's screen and the favourites
 * list, and check both what the views show and what the DAOs have stored. The helpers keep the
 * RecyclerView laid out so its rows can be read (rows, titles), read the mark ids tagged on map
 * layers, pop the back stack synchronously, and sort by distance from one simulated GPS fix.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.BookmarkMarkEntityDao;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.Mark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Map 1 installed from the replacement server, its places loaded as the app loads them, then
 * browsed as a user does: categories, place lists, a place, favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {
    /**
     * The rule wraps each test in the replacement server that installMap and loadPlaces download
     * from.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();
    private MainActivity activity;

    @Before
    public void loadPlaces() throws Exception {
        // Install, launch and place loading must run in this order, since loadPlaces works on the
        // launched activity.
        AppFixture.installMap(1);
        activity = AppFixture.launch(true);
        AppFixture.loadPlaces(activity);
    }

    @Test
    public void categoriesOpenSubCategoriesWithCountsThenPlaces() {
        GridView dashboard = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Position 1 of the dashboard opens the categories grid. The child view and its position
        // are passed together, as a real tap passes them.
        dashboard.performItemClick(dashboard.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        GridView categories = (GridView) activity.findViewById(R.id.grid_view_categories);
        assertEquals(4, categories.getAdapter().getCount());
        // The button text reports the totals of the loaded map: 6 places in 7 categories.
        assertEquals("نمایش 6 مکان در 7 دسته بندی", text(activity.findViewById(R.id.button_show_all)));

        // indexOf reads child views up to the adapter count, so every category must have a
        // laid-out child.
        int health = indexOf(categories, "سلامت");
        categories.performItemClick(categories.getChildAt(health), health, health);
        ShadowLooper.idleMainLooper();
        ListView subCategories = ((CategoryListFragment) AppFixture.current(activity)).getListView();
        assertEquals(2, subCategories.getAdapter().getCount());
        int hospitals = indexOf(subCategories, "بیمارستان");
        View row = subCategories.getChildAt(hospitals);
        // The hospital subcategory row shows 2 places and the "new" label, because nothing has
        // been opened yet.
        assertEquals("2", text(row.findViewById(R.id.counter)));
        assertEquals(activity.getString(R.string.new_label), text(row.findViewById(R.id.status)));

        subCategories.performItemClick(row, hospitals, hospitals);
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof MarkListFragment);
        assertEquals("بیمارستان", ((MarkListFragment) AppFixture.current(activity)).getTitle());
        Category stored = new CategoryEntityDao().queryEntityByKey(4L);
        // Opening the list must clear both the new and the updated flag of category 4 in the
        // store.
        assertFalse(stored.getIsNew() || stored.getIsUpdated());

        // Two pops go from the mark list back through the subcategory list to the grid. The grid
        // is then looked up again because its views are rebuilt.
        back();
        back();
        categories = (GridView) activity.findViewById(R.id.grid_view_categories);
        int restaurants = indexOf(categories, "رستوران");
        categories.performItemClick(categories.getChildAt(restaurants), restaurants, restaurants);
        ShadowLooper.idleMainLooper();
        assertEquals("رستوران", ((MarkListFragment) AppFixture.current(activity)).getTitle());
    }

    @Test
    public void placeListStoresAFavouriteSortsByOneFixShowsOnMapAndOpensAPlace() throws Exception {
        // Opens the marks of category 4 directly, without going through the grids.
        activity.replaceFragment(MarkListFragment.newInstance(MarkListFragment.SHOW_CATEGORY_MARKS_INSTANCE_TYPE, 4L), true);
        ShadowLooper.idleMainLooper();
        MarkListFragment fragment = (MarkListFragment) AppFixture.current(activity);
        assertEquals(Arrays.asList("بیمارستان مرکزی", "بخش اورژانس"), titles(rows()));
        // The star writes isFavorite for mark 102 before performClick returns, so no idle is
        // needed.
        rows().getChildAt(0).findViewById(R.id.action_favorite).performClick();
        assertTrue(new MarkEntityDao().queryEntityByKey(102L).getIsFavorite());

        // A fix at 35.7153, 51.4067 is closer to the emergency ward, which moves it ahead of the
        // main hospital.
        sortNear(35.7153, 51.4067);
        assertEquals(Arrays.asList("بخش اورژانس", "بیمارستان مرکزی"), titles(rows()));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_on_map));
        ShadowLooper.idleMainLooper();
        // placesOnMap returns sorted ids, so the check does not depend on the order of the layers.
        assertEquals(Arrays.asList(102L, 103L), placesOnMap());

        // After the pop the rows keep the sorted order, so row 1 is the main hospital's sub-place,
        // the emergency ward (mark 103).
        back();
        rows().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("بخش اورژانس", ((MarkFragment) AppFixture.current(activity)).getTitle());
        // Opening mark 103 clears its new flag in the store.
        assertFalse(new MarkEntityDao().queryEntityByKey(103L).getIsNew());
    }

    @Test
    public void placeShowsCategoriesFacilitiesSharesAndLeadsToMapRouteSubPlacesAndReport() throws Exception {
        activity.replaceFragment(MarkFragment.newInstance(102L), true);
        ShadowLooper.idleMainLooper();
        MarkFragment fragment = (MarkFragment) AppFixture.current(activity);
        ListView categories = (ListView) activity.findViewById(R.id.list_categories);
        assertEquals("بیمارستان", text(categories.getAdapter().getView(0, null, categories).findViewById(R.id.title)));
        ListView facilities = (ListView) activity.findViewById(R.id.list_facilities);
        assertEquals(3, facilities.getAdapter().getCount());
        // A null view is enough here, because only the position is used to open the marks of the
        // third facility.
        facilities.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("بیمارستان مرکزی", "بخش اورژانس", "داروخانه فلسطین"), titles(rows()));
        back();
        fragment = (MarkFragment) AppFixture.current(activity);

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share action starts a chooser. The shared text is on the wrapped intent in
        // EXTRA_INTENT, not on the chooser itself.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Coordinates are written with six decimals: 35.715 becomes 35.715000 and 51.4065 becomes
        // 51.406500. The link is the message if the check fails.
        assertTrue(link, link.contains("بیمارستان مرکزی (مرکز تهران)") && link.endsWith("?m=1&q=35.715000,51.406500"));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_on_map));
        ShadowLooper.idleMainLooper();
        // Showing the mark on the map centres the view exactly on its stored coordinates.
        assertEquals(new LatLong(35.715, 51.4065), ((MapFragment) AppFixture.current(activity)).mapView.getModel().mapViewPosition.getCenter());
        back();

        activity.findViewById(R.id.button_route_end).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLong(35.715, 51.4065), activity.getRouteEndLatLong());
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
        back();
        // Clears the end point set by button_route_end, so the next check proves that route-me
        // sets it again on its own.
        activity.clearRouteLocations();
        ((MarkFragment) AppFixture.current(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.action_route_me));
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLong(35.715, 51.4065), activity.getRouteEndLatLong());
        // RouteFragment receives the route-to-mark type under the instance_type argument.
        assertEquals(RouteFragment.ROUTE_TO_MARK_TYPE, ((RouteFragment) AppFixture.current(activity)).getArguments().getInt("instance_type"));
        back();

        View subPlaces = activity.findViewById(R.id.button_sub_marks);
        // The sub-places button is visible for mark 102, because mark 103 is listed under it.
        assertEquals(View.VISIBLE, subPlaces.getVisibility());
        subPlaces.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("بخش اورژانس"), titles(rows()));
        back();

        ((MarkFragment) AppFixture.current(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.action_report_mark_diff));
        ShadowLooper.idleMainLooper();
        FeedbackFragment feedback = (FeedbackFragment) AppFixture.current(activity);
        assertEquals(FeedbackFragment.MARK_DIFF_TYPE, feedback.getArguments().getInt("instance_type"));
        // The report screen receives both the diff type and mark id 102 in its arguments.
        assertEquals(102L, feedback.getArguments().getLong("MARK_ID_KEY"));
    }

    @Test
    public void favouritesListBookmarksAndPlacesAndHandAPointToTheRouteScreen() throws Exception {
        // Bookmark 1 is added next to mark 105, which is made a favourite and saved with update(),
        // so the favourites list holds one of each.
        new BookmarkMarkEntityDao().insertOrReplaceEntity(new BookmarkMark(1L, "خانه", "کوچه بهار", 35.7200, 51.4100, false));
        Mark restaurant = new MarkEntityDao().queryEntityByKey(105L);
        restaurant.setIsFavorite(true);
        restaurant.update();
        GridView dashboard = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Position 3 of the dashboard opens the favourites list.
        dashboard.performItemClick(dashboard.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        FavoriteFragment fragment = (FavoriteFragment) AppFixture.current(activity);
        assertEquals(Arrays.asList("خانه", "رستوران انقلاب"), titles(rows()));
        rows().getChildAt(0).findViewById(R.id.action_favorite).performClick();
        // On a bookmark row the star switches showOnMap in the bookmark store.
        assertTrue(new BookmarkMarkEntityDao().queryEntityByKey(1L).getShowOnMap());
        View star = rows().getChildAt(1).findViewById(R.id.action_favorite);
        // The first click clears the favourite flag of mark 105. The second click sets it again,
        // so both rows are still there for the sort.
        star.performClick();
        assertFalse(new MarkEntityDao().queryEntityByKey(105L).getIsFavorite());
        star.performClick();

        // The fix is at the restaurant's own coordinates, so the restaurant sorts ahead of the
        // bookmark.
        sortNear(35.7013, 51.3940);
        assertEquals(Arrays.asList("رستوران انقلاب", "خانه"), titles(rows()));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_on_map));
        ShadowLooper.idleMainLooper();
        // Only layers tagged with a Mark are collected, and mark 105 is the only one found.
        assertEquals(Arrays.asList(105L), placesOnMap());
        back();
        // After the pop, row 0 is the bookmark again, so the list is shown in its unsorted order.
        rows().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof BookmarkMarkFragment);
        back();
        rows().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("رستوران انقلاب", ((MarkFragment) AppFixture.current(activity)).getTitle());
        back();
        back();

        dashboard = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Position 2 opens the route screen. Choosing item 2 in the end-point dialog lists the
        // favourites, and clicking row 1 picks the restaurant.
        dashboard.performItemClick(dashboard.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.select_end_point_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        rows().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The route end is taken from the restaurant's stored coordinates, 35.7013, 51.3940.
        assertEquals(new LatLong(35.7013, 51.3940), activity.getRouteEndLatLong());
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
    }

    /** Sorts the list on screen by distance from one location fix. */
    private void sortNear(double latitude, double longitude) throws Exception {
        // GPS must be enabled on the shadow before the sort button is clicked, or no fix is asked
        // for.
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final View sort = activity.findViewById(R.id.button_sort_by_near);
        sort.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        locationManager.simulateLocation(fix);
        // The sort button is hidden once the fix has been used.
        AppFixture.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sort.getVisibility() == View.GONE;
            }
        });
        // No location listener may be left after the sort, so it takes a single fix and stops
        // listening.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    private RecyclerView rows() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_marks);
        // A fixed 480 by 800 layout makes the RecyclerView bind rows as children. Each call lays
        // it out again, so later changes to the adapter show up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        // Reads only the children that are laid out, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i).findViewById(R.id.title)));
        return titles;
    }

    private List<Long> placesOnMap() {
        List<Long> ids = new ArrayList<>();
        Layers layers = ((MapFragment) AppFixture.current(activity)).mapView.getLayerManager().getLayers();
        for (int i = 0; i < layers.size(); i++) {
            // Layers whose tag is not a Mark are skipped. The ids are sorted so the result does
            // not depend on the order in which layers were added.
            if (layers.get(i).getTag() instanceof Mark) ids.add(((Mark) layers.get(i).getTag()).getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private void back() {
        // Pops synchronously and then idles, so the previous fragment is current and its view is
        // restored before the caller uses it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
    }

    private static int indexOf(AdapterView<?> list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(text(list.getChildAt(i).findViewById(R.id.title)))) return i;
        }
        // Fails the test when the title is missing, instead of returning -1 and clicking a wrong
        // row.
        throw new AssertionError(title + " not listed");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
