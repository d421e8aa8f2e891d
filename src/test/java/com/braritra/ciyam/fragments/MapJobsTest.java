/*
 * Drives the map jobs end to end under Robolectric: each test seeds maps through AppFixture or the
 * DAOs, launches MainActivity, then walks the launcher button, the list rows and the action-bar
 * menu through the helpers at the bottom. After each step it checks the files under each map's
 * folder, the map rows, the selected-map preference and the fragment now shown. Every helper idles
 * the main looper after its click, so fragment changes have run before the next assertion.
 * Background work such as downloading and unpacking is awaited by polling with
 * AppFixture.waitUntil.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.models.app.MapModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.telsanix.farsi.PersianChecker;

/**
 * The map jobs as a user runs them from the launcher against the replacement server: choose,
 * download, update and delete maps.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh server; the tests edit files
     * in its folder and bump versions through get() to change what it serves.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();

    @Test
    public void choosingAMapSelectsItAndOneWithMissingFilesIsDropped() throws Exception {
        AppFixture.installMap(2);
        AppFixture.installMap(1);
        MainActivity activity = AppFixture.launch(true);

        // Picking the row for map 2 from the list opened by the launcher button selects it; the
        // selection is checked in the stored preference, on the activity and on the button's text.
        click(activity, R.id.button_map_select);
        clickRow(list(activity), "مرکز اصفهان");
        File isfahan = mapDir(2);
        // Unpacking runs in the background, so the test polls until the route folder's file sizes
        // add up to the archive's entry sizes.
        AppFixture.waitUntil(() -> unpacked(isfahan, "isfahan-route.zip"));
        // The default of 0 makes this fail if no selection was stored at all.
        assertEquals(2L, preferences().getLong(MainActivity.SELECTED_MAP_ID, 0));
        assertEquals(Long.valueOf(2), activity.getSelectedMap().getId());
        // Its data.db is open: the app has made its tables there.
        assertTrue(new File(isfahan, "data.db").length() > 0);
        assertTrue(AppFixture.current(activity) instanceof LauncherFragment);
        assertEquals("مرکز اصفهان", ((Button) activity.findViewById(R.id.button_map_select)).getText().toString());

        // With one of its files gone, map 1 is incomplete; choosing it removes its folder and row
        // and leaves nothing selected. The checks follow at once, without waiting, so this happens
        // within the click and looper idle.
        assertTrue(new File(mapDir(1), "tehran-road.sqlite").delete());
        click(activity, R.id.button_map_select);
        clickRow(list(activity), "مرکز تهران");
        assertFalse(mapDir(1).exists());
        assertNull(new MapEntityDao().queryEntityByKey(1L));
        assertNull(activity.getSelectedMap());
    }

    @Test
    public void downloadRefusesMoreThanFiveMapsThenInstallsTheTickedOneWhosePlacesFollow() throws Exception {
        // Four maps the app keeps already: two more would pass the five.
        for (long id = 11; id <= 14; id++) {
            new MapEntityDao().insertOrReplaceEntity(new MapModel(id));
        }
        MainActivity activity = AppFixture.launch(true);
        // The download entry opens a list of groups whose adapter is set later, so the test waits
        // for it before counting groups.
        clickRow(list(activity), activity.getString(R.string.download_map_list));
        ExpandableListView states = (ExpandableListView) list(activity);
        AppFixture.waitUntil(() -> states.getExpandableListAdapter() != null);
        assertEquals(2, states.getExpandableListAdapter().getGroupCount());
        // Both groups are expanded and the looper idled so their child rows are laid out; clickRow
        // only searches rows that exist as children.
        states.expandGroup(0);
        states.expandGroup(1);
        ShadowLooper.idleMainLooper();
        // Ticking two maps on top of the four stored gives six, over the limit of five, so the
        // download is refused with a toast and map 1's folder is never made.
        clickRow(states, "مرکز تهران");
        clickRow(states, "مرکز اصفهان");

        action(activity, R.id.action_download);
        // The toast text is compared with the string after reshaping, as that is the form it is
        // shown in.
        assertEquals(PersianChecker.reshape(activity.getString(R.string.only_five_map_can_download)), AppFixture.toastText(activity));
        assertFalse(mapDir(1).exists());

        // A second click unticks this map, leaving four stored plus one ticked, which is five and
        // within the limit.
        clickRow(states, "مرکز اصفهان");
        // The served zip padded past 21 MB: bytesWritten * 100 no longer fits an int.
        try (RandomAccessFile zip = new RandomAccessFile(new File(replacementServer.folder(), "maps/1-1-1-1/download.zip"), "rw")) {
            // At 22,000,000 bytes, 22,000,000 × 100 = 2,200,000,000, above Integer.MAX_VALUE of
            // 2,147,483,647; the progress must still end at 100 %.
            zip.setLength(22000000);
        }
        // A one-element array lets the anonymous watcher store the last non-empty text of the
        // percent view; empty text is skipped so a cleared view does not wipe the last value.
        String[] lastProgress = {""};
        ((TextView) AppFixture.current(activity).getView().findViewById(R.id.percent)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                if (text.length() > 0) lastProgress[0] = text.toString();
            }
        });
        action(activity, R.id.action_download);
        AppFixture.waitUntil(() -> AppFixture.current(activity) instanceof MapListFragment);
        // The last progress text is the failure message, so a wrong ending shows what was
        // displayed.
        assertTrue(lastProgress[0], lastProgress[0].endsWith(" 100 %"));
        // All four files of map 1, data.db among them, must be in its folder once the list screen
        // returns.
        for (String file : new String[]{"tehran.map", "tehran-route.zip", "tehran-road.sqlite", "data.db"}) {
            assertTrue(file, new File(mapDir(1), file).exists());
        }
        assertTrue(new MapEntityDao().queryEntityByKey(1L).getIsDownloaded());
        // Map 2 was unticked before this download, so no folder is made for it.
        assertFalse(mapDir(2).exists());

        // Choosing the downloaded map selects it; its update button appears later, and opening it
        // leads to UpdateFragment and six stored marks.
        clickRow(list(activity), "مرکز تهران");
        assertEquals(1L, preferences().getLong(MainActivity.SELECTED_MAP_ID, 0));
        View update = activity.findViewById(R.id.button_update);
        AppFixture.waitUntil(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof UpdateFragment);
        AppFixture.waitUntil(() -> new MarkEntityDao().queryCount(null) == 6);
    }

    @Test
    public void aDamagedDownloadIsToldAndStoresNothing() throws Exception {
        MainActivity activity = AppFixture.launch(true);
        clickRow(list(activity), activity.getString(R.string.download_map_list));
        ExpandableListView states = (ExpandableListView) list(activity);
        AppFixture.waitUntil(() -> states.getExpandableListAdapter() != null);
        states.expandGroup(0);
        ShadowLooper.idleMainLooper();
        clickRow(states, "مرکز تهران");
        // Halving the served archive breaks the download; the test then waits for the failure
        // toast, stays on the download screen and finds no row for map 1.
        try (RandomAccessFile zip = new RandomAccessFile(new File(replacementServer.folder(), "maps/1-1-1-1/download.zip"), "rw")) {
            zip.setLength(zip.length() / 2);
        }
        action(activity, R.id.action_download);
        String failed = PersianChecker.reshape(activity.getString(R.string.download_unsuccessfully));
        AppFixture.waitUntil(() -> failed.equals(AppFixture.toastText(activity)));
        assertTrue(AppFixture.current(activity) instanceof MapDownloadFragment);
        assertNull(new MapEntityDao().queryEntityByKey(1L));
    }

    @Test
    public void aRouteArchiveThatFailsToUnpackIsUnpackedAgainOnTheNextChoice() throws Exception {
        AppFixture.installMap(1);
        File zip = new File(mapDir(1), "tehran-route.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        // The installed route archive is cut to half its bytes before launch, so unpacking at
        // launch fails and leaves no route folder.
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        MainActivity activity = AppFixture.launch(true);
        File routeFolder = new File(mapDir(1), "tehran-router");
        AppFixture.waitUntil(() -> !routeFolder.exists());

        // With the whole archive written back, choosing the map again must unpack it, so a failed
        // unpack is not taken as done.
        Files.write(zip.toPath(), whole);
        click(activity, R.id.button_map_select);
        clickRow(list(activity), "مرکز تهران");
        AppFixture.waitUntil(() -> unpacked(mapDir(1), "tehran-route.zip"));
    }

    @Test
    public void mapUpdateReplacesOnlyTheNewerFilesAndRoutesOnTheNewGraph() throws Exception {
        AppFixture.installMap(2);
        AppFixture.installMap(1);
        // Only map 1's data and route versions go up; its road version stays, so the update must
        // skip the road file.
        replacementServer.get().bumpVersion(1, "data");
        replacementServer.get().bumpVersion(1, "route");
        MainActivity activity = AppFixture.launch(true);
        File dir = mapDir(1);
        File routeFolder = new File(dir, "tehran-router");
        AppFixture.waitUntil(() -> unpacked(dir, "tehran-route.zip"));
        // A file of the old graph, to go with its folder.
        assertTrue(new File(routeFolder, "old-graph").createNewFile());
        File cache = openMapScreenForItsTileCache(activity);
        // Every file's modified time is set to 0, so a rewritten file shows a nonzero time
        // afterwards.
        for (File file : dir.listFiles()) {
            file.setLastModified(0);
        }

        click(activity, R.id.button_map_select);
        clickRow(list(activity), activity.getString(R.string.update_map_list));
        ListView maps = (ListView) list(activity);
        AppFixture.waitUntil(() -> maps.getAdapter() != null);
        // Only map 1 has newer versions on the server, so it is the single row offered for update.
        assertEquals(1, maps.getAdapter().getCount());
        clickRow(maps, "مرکز تهران");
        action(activity, R.id.action_update);
        // The wait covers both the return to the list and the unpacking of the new route archive.
        AppFixture.waitUntil(() -> AppFixture.current(activity) instanceof MapListFragment && unpacked(dir, "tehran-route.zip"));

        // The map and route files were rewritten while the road file kept its zero time, matching
        // the stored versions 2, 2 and 1 checked below.
        assertNotEquals(0, new File(dir, "tehran.map").lastModified());
        assertNotEquals(0, new File(dir, "tehran-route.zip").lastModified());
        assertEquals(0, new File(dir, "tehran-road.sqlite").lastModified());
        // The update also removes the map's tile cache and the files of the old route graph.
        assertFalse(cache.exists());
        assertFalse(new File(routeFolder, "old-graph").exists());
        MapModel stored = new MapEntityDao().queryEntityByKey(1L);
        assertEquals(Integer.valueOf(2), stored.getDataVersion());
        assertEquals(Integer.valueOf(2), stored.getRouteVersion());
        assertEquals(Integer.valueOf(1), stored.getRoadVersion());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Grid item 2 opens the route screen, whose hopper must load from the route folder
        // unpacked by the update.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AppFixture.waitUntil(() -> activity.getHopper() != null);
        assertTrue(AppFixture.current(activity) instanceof RouteFragment);
        assertEquals(routeFolder.getAbsolutePath(), activity.getHopper().getGraphHopperLocation());
    }

    @Test
    public void deleteRemovesTheTickedMapAndClearsTheSelection() throws Exception {
        AppFixture.installMap(2);
        AppFixture.installMap(1);
        // A map row that is not downloaded is not offered, before or after the delete.
        new MapEntityDao().insertOrReplaceEntity(new MapModel(11L));
        MainActivity activity = AppFixture.launch(true);
        File cache = openMapScreenForItsTileCache(activity);

        click(activity, R.id.button_map_select);
        clickRow(list(activity), activity.getString(R.string.delete_map_list));
        clickRow(list(activity), "مرکز تهران");
        action(activity, R.id.action_delete);

        assertFalse(mapDir(1).exists());
        assertFalse(cache.exists());
        assertNull(new MapEntityDao().queryEntityByKey(1L));
        assertNull(activity.getSelectedMap());
        assertTrue(mapDir(2).exists());
        // Only map 2 is left to offer; row 11 is not downloaded and has no row.
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    private static File mapDir(long id) {
        // Each map's files live in a folder named by its id under the app path.
        return new File(MarkMapApp.getAppPath(), String.valueOf(id));
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /** The route graph is fully unpacked into the folder named after the route file. */
    private static boolean unpacked(File dir, String routeFile) throws Exception {
        // The folder name is the route file with .zip replaced by the route postfix; listFiles
        // returns null while the folder is missing, which reads as not yet unpacked.
        File[] files = new File(dir, routeFile.replace(".zip", MainActivity.ROUTE_FOLDER_POSTFIX)).listFiles();
        if (files == null) return false;
        long size = 0;
        // Only the folder's direct entries are summed, against the uncompressed sizes of all
        // entries; for entries of 100 and 250 bytes the folder must total 350.
        for (File file : files) size += file.length();
        try (ZipFile zip = new ZipFile(new File(dir, routeFile))) {
            long expected = 0;
            for (ZipEntry entry : Collections.list(zip.entries())) expected += entry.getSize();
            return size == expected;
        }
    }

    /** Opens the map tile and goes back; the map screen has made the selected map's tile cache. */
    private static File openMapScreenForItsTileCache(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        // Grid item 0 opens the map screen, which must be MapFragment.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof MapFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The cache folder is named by the selected map's id, so a map must be selected before
        // this is called.
        File cache = new File(MapRemoveFragment.mapCacheDir(), activity.getSelectedMap().getId().toString());
        assertTrue(cache.getPath(), cache.isDirectory());
        return cache;
    }

    private static AbsListView list(MainActivity activity) {
        // Every list screen here keeps its list under R.id.list in the fragment now shown.
        return (AbsListView) AppFixture.current(activity).getView().findViewById(R.id.list);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only laid-out children are searched and the first title that matches is clicked; its adapter
     * position is the first visible position plus the child index.
     */
    private static void clickRow(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing row fails the test at once instead of clicking nothing.
        throw new AssertionError("no row " + title);
    }

    /** Picks an action of the action bar as a tap on it does. */
    private static void action(MainActivity activity, int id) {
        // Idling first lets pending work finish before the menu is read from the support action
        // bar.
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // performIdentifierAction returns false when no item handles the id, which fails the test.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }
}
