/*
 * Drives the settings screens through a launched app that has map 1 installed, with a rule-managed
 * server recording what the app sends. The tests cover feedback from three entry points, map, mark
 * and font options, search history and buffer distance, tile cache persistence, category
 * visibility, the about rows and when the change log appears. Shared helpers tap list rows, dialog
 * items and the launcher grid, or pop the back stack. After each of these they idle the main
 * looper, so fragment transactions and dialogs settle before the next step or assertion.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.SearchRecentSuggestions;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.core.CategoryVisibleAdapter;
import com.braritra.ciyam.core.MarkLayer;
import com.braritra.ciyam.core.RecentSearchSuggestionProvider;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.models.marks.Mark;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.telsanix.utils.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * replacementServer.get() returns the server. Its getReceived lists the parameters of each
     * request under a name, and the tests read them by index in the order they were sent.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();
    private MainActivity activity;

    @Before
    public void installTehran() throws Exception {
        // Runs before every test, so map 1 and its cache folder "1" exist in each.
        AppFixture.installMap(1);
    }

    @After
    public void stopServer() {
        // These statics outlive the test in the shared class loader.
        DisplayModel.setDefaultUserScaleFactor(1f);
        MarkLayer.CURRENT_MARK_SCALE_FACTOR = 1;
        SearchFragment.BUFFER_DISTANCE = 1000;
    }

    @Test
    public void feedbackFromSettingsTheMapAndAPlaceIsRecorded() throws Exception {
        activity = AppFixture.launch(true);
        // Loads the places so mark 102, used below, exists.
        AppFixture.loadPlaces(activity);
        openSettings();
        // Row 1 of the settings list opens the feedback screen that send fills in.
        row(R.id.setting_items, 1);
        send("user@example.com", "برنامه خوبی است");
        assertEquals(activity.getString(R.string.send_successfully), AppFixture.toastText(activity));
        // A successful send closes the feedback screen back to settings.
        assertTrue(AppFixture.current(activity) instanceof SettingFragment);

        back();
        MapView mapView = openMap();
        // Converts the pressed pixel before the touch, so the point sent can be compared with it.
        LatLong pressed = new MapViewProjection(mapView).fromPixels(100, 120);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent. Advancing the main looper one second holds the press long
        // enough for a dialog to appear, and its item 1 opens feedback for that point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        choose(1);
        send("user@example.com", "این خیابان یک طرفه است");

        activity.replaceFragment(MarkFragment.newInstance(102L), true);
        ShadowLooper.idleMainLooper();
        // The mark screen's report action opens feedback for that mark.
        AppFixture.current(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_report_mark_diff));
        ShadowLooper.idleMainLooper();
        send("user@example.com", "تلفن تغییر کرده");

        // Three sends in order: general, map point, mark.
        List<JsonObject> received = replacementServer.get().getReceived("send-feedback");
        JsonObject general = feedback(received.get(0));
        assertEquals("user@example.com", general.get("email").getAsString());
        assertEquals("برنامه خوبی است", general.get("message").getAsString());
        // General feedback carries no type field, unlike the point ("ld") and mark ("md") kinds.
        assertFalse(general.has("type"));
        JsonObject location = feedback(received.get(1));
        assertEquals("ld", location.get("type").getAsString());
        assertEquals(pressed.latitude, location.get("lat").getAsDouble(), 1e-9);
        assertEquals(pressed.longitude, location.get("lng").getAsDouble(), 1e-9);
        JsonObject place = feedback(received.get(2));
        assertEquals("md", place.get("type").getAsString());
        assertEquals(102, place.get("markId").getAsLong());
        assertEquals("تلفن تغییر کرده", place.get("message").getAsString());
    }

    @Test
    public void feedbackWithABadEmailAnEmptyMessageOrNoConnectionIsNotSent() throws Exception {
        activity = AppFixture.launch(true);
        activity.replaceFragment(FeedbackFragment.newInstance(), true);
        ShadowLooper.idleMainLooper();
        // The cases are an email with no @, an empty message, and a valid pair sent with the
        // network down.
        String[][] cases = {{"user.example.com", "متن"}, {"user@example.com", ""}, {"user@example.com", "متن"}};
        int[] messages = {R.string.please_enter_correct_email, R.string.please_enter_description, R.string.no_internet_connection};
        for (int i = 0; i < cases.length; i++) {
            // The network goes down only for the third case, so the first two fail on validation
            // alone.
            if (i == 2) {
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
                // The broadcast lets the app notice the changed connectivity before the send.
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                ShadowLooper.idleMainLooper();
            }
            type(cases[i][0], cases[i][1]);
            assertEquals(activity.getString(messages[i]), AppFixture.toastText(activity));
            // The button still reads "send" after each refusal.
            assertEquals(activity.getString(R.string.send), ((TextView) activity.findViewById(R.id.send)).getText().toString());
        }
        // None of the refused sends reached the server.
        assertTrue(replacementServer.get().getReceived("send-feedback").isEmpty());
    }

    @Test
    public void mapOptionsAreStoredAndTakeEffectOnTheMap() throws Exception {
        activity = AppFixture.launch(true);
        openMap();
        File tile = new File(new File(MapRemoveFragment.mapCacheDir(), "1"), "14-1-1.tile");
        // Puts a file in map 1's tile cache so the effect of changing the scale on it can be
        // checked.
        assertTrue(tile.createNewFile());
        back();
        openSettings();
        row(R.id.map_items, 0);
        choose(2);
        // Dialog item 2 stores a map scale factor of 1.5, and the cached tile is expected to be
        // deleted.
        assertEquals(1.5f, preferences().getFloat(BaseMapFragment.CURRENT_SCALE_FACTOR_KEY, 0), 0);
        assertFalse(tile.exists());
        row(R.id.categories_items, 0);
        choose(3);
        assertEquals(2f, preferences().getFloat(MarkLayer.CURRENT_MARK_SCALE_FACTOR_KEY, 0), 0);
        row(R.id.setting_items, 0);
        choose(1);
        assertEquals(1, preferences().getInt(TypefaceUtils.ARG_FONT_TYPE_KEY, 0));
        // Font item 1 stores type 1 and sets the plain default typeface.
        assertSame(Typeface.DEFAULT, TypefaceUtils.TYPEFACE);
        activity.findViewById(R.id.keep_screen_on_chk).performClick();
        activity.findViewById(R.id.snap_to_location_chk).performClick();
        back();

        MapView mapView = openMap();
        // The mapsforge default tile of 256 px times the stored factor 1.5 gives 384.
        assertEquals(384, mapView.getModel().displayModel.getTileSize());
        assertEquals(2f, MarkLayer.CURRENT_MARK_SCALE_FACTOR, 0);
        assertTrue(mapView.getKeepScreenOn());
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppFixture.current(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_location));
        AppFixture.fix(locationManager, 35.706, 51.3893);
        // With snap to location ticked, the centre follows the latest of the two fixes.
        AppFixture.fix(locationManager, 35.715, 51.4065);
        assertEquals(35.715, mapView.getModel().mapViewPosition.getCenter().latitude, 1e-9);
        assertEquals(51.4065, mapView.getModel().mapViewPosition.getCenter().longitude, 1e-9);
    }

    @Test
    public void searchOptionsAreStoredAndTheSerialIsShown() throws Exception {
        activity = AppFixture.launch(true);
        // The provider saves on a background thread, so the test waits until the row is there.
        new SearchRecentSuggestions(activity, RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE)
                .saveRecentQuery("انقلاب", null);
        AppFixture.waitUntil(() -> recentSearches() == 1);
        openSettings();
        // The serial line is the label followed directly by the generated IMEI.
        assertEquals(activity.getString(R.string.my_serial) + AppSettings.generateIMEI(),
                ((TextView) activity.findViewById(R.id.serial_tv)).getText().toString());
        // Search row 0 clears the history at once and reports it with a toast.
        row(R.id.search_items, 0);
        assertEquals(activity.getString(R.string.search_history_cleared), AppFixture.toastText(activity));
        assertEquals(0, recentSearches());
        ((SeekBar) activity.findViewById(R.id.buffer_distance_sk)).setProgress(2500);
        // The label follows the seek bar as "<metres> <unit>".
        assertEquals("2500 " + activity.getString(R.string.meter), ((TextView) activity.findViewById(R.id.distance_buffer_tv)).getText().toString());
        back();
        // The distance is checked as stored once settings have been left.
        assertEquals(2500, preferences().getInt(MainActivity.BUFFER_DISTANCE_KEY, 0));
        activity.replaceFragment(SearchFragment.newInstance(1, new LatLong(35.7105, 51.398)), true);
        ShadowLooper.idleMainLooper();
        // Creating a SearchFragment copies the stored distance into the static BUFFER_DISTANCE.
        assertEquals(2500, SearchFragment.BUFFER_DISTANCE);
    }

    @Test
    public void untickedPersistentTileCacheIsRemovedWhenTheAppCloses() throws Exception {
        activity = AppFixture.launch(true);
        openSettings();
        activity.findViewById(R.id.persist_tile_cache).performClick();
        // The click unticks the option; true is passed as the default, so only a stored false
        // passes.
        assertFalse(preferences().getBoolean("tilecache_persistent", true));
        back();
        openMap();
        File cache = new File(MapRemoveFragment.mapCacheDir(), "1");
        assertTrue(cache.isDirectory());
        // Runs the activity through pause, stop and destroy; the cache folder must be gone after
        // destroy.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertFalse(cache.exists());
    }

    @Test
    public void hiddenCategoryIsStoredAndItsPlacesLeaveTheMap() throws Exception {
        activity = AppFixture.launch(true);
        AppFixture.loadPlaces(activity);
        assertTrue(drawnMarks(openMap()).contains(102L));
        back();
        openSettings();
        // Categories row 1 opens the expandable list of categories with their visibility.
        row(R.id.categories_items, 1);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        CategoryVisibleAdapter adapter = (CategoryVisibleAdapter) list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // getFlatListPosition gives no valid position for a child of a collapsed group, so
            // each group is expanded first.
            list.expandGroup(group);
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (adapter.getChildId(group, child) == 4) {
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    // Clicking the child with id 4 toggles that category's visibility.
                    list.performItemClick(adapter.getChildView(group, child, false, null, list), position, 4);
                }
            }
        }
        assertFalse(new CategoryEntityDao().queryEntityByKey(4L).getIsVisible());
        back();
        // Two pops leave the category list and then settings.
        back();
        List<Long> drawn = drawnMarks(openMap());
        assertFalse(drawn.contains(102L));
        // Mark 102 leaves the map while 104 stays drawn, so only the hidden category's places go.
        assertTrue(drawn.contains(104L));
    }

    @Test
    public void aboutRowsOpenTheStoreFaqLicenceChangeLogAndContact() throws Exception {
        activity = AppFixture.launch(true);
        openSettings();
        row(R.id.setting_items, 2);
        // About row 0 starts a view intent to the app's store page.
        row(R.id.items, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
        // About rows 1 to 3 open these screens in order; each is popped before the next tap.
        Class<?>[] screens = {FAQFragment.class, LicenseFragment.class, ChangeLogFragment.class};
        for (int i = 0; i < screens.length; i++) {
            row(R.id.items, i + 1);
            assertTrue(screens[i].isInstance(AppFixture.current(activity)));
            back();
        }
        // Row 4 opens the vendor's web address.
        row(R.id.items, 4);
        assertEquals(Uri.parse("http://www.vendor.example"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void changeLogShowsOnceAfterInstallAndAfterEachNewVersionCode() {
        // Each launch builds a fresh activity. The shown-dialog list keeps accumulating within the
        // test, so the counts are running totals.
        AppFixture.launch(false);
        assertEquals(1, changeLogsShown());
        AppFixture.launch(false);
        assertEquals(1, changeLogsShown());
        Context app = RuntimeEnvironment.getApplication();
        // Raising the installed version code makes the next launch count as a new version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        AppFixture.launch(false);
        assertEquals(2, changeLogsShown());
    }

    private void openSettings() {
        activity.findViewById(R.id.button_setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MapView openMap() {
        ((GridView) activity.findViewById(R.id.dashboard_grid)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        return ((MapFragment) AppFixture.current(activity)).mapView;
    }

    private void back() {
        activity.getSupportFragmentManager().popBackStack();
        ShadowLooper.idleMainLooper();
    }

    private void row(int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private void choose(int item) {
        // Taps the item on the most recently created alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private void type(String email, String message) {
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.description)).setText(message);
        // Returns without waiting; callers that expect a refusal read the toast directly.
        activity.findViewById(R.id.send).performClick();
    }

    /** Sends from the open feedback screen and waits for the server to record it and the screen to close. */
    private void send(String email, String message) throws Exception {
        // Taking the count first makes the wait need exactly one new request.
        int before = replacementServer.get().getReceived("send-feedback").size();
        type(email, message);
        AppFixture.waitUntil(() -> replacementServer.get().getReceived("send-feedback").size() == before + 1
                && !(AppFixture.current(activity) instanceof FeedbackFragment));
    }

    private static JsonObject feedback(JsonObject params) {
        // The "feedback" parameter holds JSON as a string, so it is parsed a second time.
        return new JsonParser().parse(params.get("feedback").getAsString()).getAsJsonObject();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    private int recentSearches() {
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://" + RecentSearchSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static List<Long> drawnMarks(MapView mapView) {
        // Draws once onto an off-screen bitmap the view's size before the marks are read.
        // createBitmap throws if the view has zero width or height.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        List<Long> ids = new ArrayList<>();
        Layers layers = mapView.getLayerManager().getLayers();
        // Collects the ids of every MarkLayer in layer order, keeping any duplicates.
        for (int i = 0; i < layers.size(); i++)
            if (layers.get(i) instanceof MarkLayer)
                for (Mark mark : ((MarkLayer) layers.get(i)).getMarks())
                    ids.add(mark.getId());
        return ids;
    }

    private static long changeLogsShown() {
        // Counts the shown alert dialogs whose content view is a ChangeLogListView.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && shadowOf((AlertDialog) dialog).getView() instanceof ChangeLogListView).count();
    }
}
