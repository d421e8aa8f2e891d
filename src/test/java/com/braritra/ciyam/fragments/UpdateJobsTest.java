/*
 * Each test installs map 1 and launches the activity against the recording server, then waits on
 * background work with AppFixture.waitUntil. The first test follows the update button to the
 * screen for the reported kind and checks that a later launch offers the map-file update. The
 * second runs the place-data update across three launches. It reads the change lines from the
 * update screen's list and checks the stored categories and marks through the DAOs.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.braritra.ciyam.AppFixture;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.db.MetadataEntityDao;
import com.braritra.ciyam.models.marks.Mark;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The update check at start and the place-data update it leads to, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();

    @Test
    public void updateCheckRunsOnceAndTheUpdateButtonOpensTheUpdateOfItsKind() throws Exception {
        AppFixture.installMap(1);
        MainActivity activity = AppFixture.launch(true);
        View update = activity.findViewById(R.id.button_update);
        // The button appears once the check at start finds an update; its kind is "data".
        AppFixture.waitUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals("data", activity.getUpdateStatus().getKind());

        // Newer map files wait on the server now, but the network coming back asks no second time.
        replacementServer.get().bumpVersion(1, "road");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Takes the network away and then restores the original, broadcasting each change. The
        // status stays "data", showing no second check ran.
        for (NetworkInfo state : new NetworkInfo[]{null, network}) {
            shadowOf(connectivity).setActiveNetworkInfo(state);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        update.performClick();
        ShadowLooper.idleMainLooper();
        // A "data" update opens UpdateFragment.
        assertTrue(AppFixture.current(activity) instanceof UpdateFragment);
        AppFixture.waitUntil(() -> !activity.getUpdateStatus().isAvailable());
        // Once the data update is done, nothing is offered, but the kind is still "data" and not
        // the road files bumped on the server.
        assertEquals("data", activity.getUpdateStatus().getKind());

        MainActivity next = AppFixture.launch(true);
        View nextUpdate = next.findViewById(R.id.button_update);
        AppFixture.waitUntil(() -> nextUpdate.getVisibility() == View.VISIBLE);
        nextUpdate.performClick();
        ShadowLooper.idleMainLooper();
        // A new launch checks again, finds the bumped road file and opens MapUpdateFragment.
        assertTrue(AppFixture.current(next) instanceof MapUpdateFragment);
    }

    @Test
    public void placeDataUpdateStoresTheChangesKeepsFavouritesAndLaterFindsNothingNew() throws Exception {
        AppFixture.installMap(1);
        List<String> changes = dataUpdate(AppFixture.launch(true));
        // Twelve change lines, the last one the count of places added.
        assertEquals(7 + 4 + 1, changes.size());
        assertTrue(changes.contains("دسته بندی پمپ بنزین اضافه گردید."));
        assertTrue(changes.contains("پارکینگ به لیست امکانات اضافه شد."));
        assertEquals("تعداد 6 مکان اضافه گردید.", changes.get(changes.size() - 1));
        assertTrue(new CategoryEntityDao().queryEntityByKey(2L).getIsNew());
        Mark station = new MarkEntityDao().queryEntityByKey(101L);
        assertTrue(station.getIsNew());
        assertEquals(2, station.getTags().size());
        assertEquals(Long.valueOf(2), station.getCategories().get(0).getCategoryId());
        assertEquals(2, station.getFacilities().size());
        // The stored last sync time equals the server's, so the next check starts from there.
        assertEquals(replacementServer.get().getLastSync(1), new MetadataEntityDao().queryEntityByKey(1L).getLastSync());

        station.setIsFavorite(true);
        // Stored before the server changes, so the update has to keep this flag.
        station.update();
        // Replaces mark 101 on the server with one tag and one facility, and the next call adds
        // mark 107.
        replacementServer.get().putMark(1, json("{'id': 101, 'title': 'پمپ بنزین کارگر شمالی', 'active': true, 'address': 'خیابان کارگر',"
                + " 'description': '', 'isDepartment': false, 'isOpen': true, 'latitude': 35.706, 'longitude': 51.3893,"
                + " 'tags': [{'id': 1, 'key': 'تلفن', 'value': '021-66400009', 'active': true}],"
                + " 'categories': [{'markId': 101, 'categoryId': 2}], 'facilities': [{'markId': 101, 'facilityId': 1}]}"));
        replacementServer.get().putMark(1, json("{'id': 107, 'title': 'نانوایی سنگک', 'active': true, 'address': 'خیابان فاطمی',"
                + " 'description': '', 'isDepartment': false, 'isOpen': true, 'latitude': 35.72, 'longitude': 51.395,"
                + " 'tags': [], 'categories': [{'markId': 107, 'categoryId': 6}], 'facilities': []}"));

        // The next start of the app finds the two changed places.
        changes = dataUpdate(AppFixture.launch(true));
        // Exactly one place added (107) and one updated (101).
        assertEquals(Arrays.asList("تعداد 1 مکان اضافه گردید.", "تعداد 1 مکان بروزرسانی گردید."), changes);
        station = new MarkEntityDao().queryEntityByKey(101L);
        assertEquals("پمپ بنزین کارگر شمالی", station.getTitle());
        assertTrue(station.getIsFavorite());
        assertTrue(station.getIsUpdated());
        assertEquals("021-66400009", station.getTags().get(0).getValue());
        // One facility where there were two: the update replaces a mark's facilities rather than
        // merging them.
        assertEquals(1, station.getFacilities().size());
        assertTrue(new MarkEntityDao().queryEntityByKey(107L).getIsNew());

        // The start after that finds nothing new: no update is offered.
        MainActivity last = AppFixture.launch(true);
        // Waits for the check to finish, which sets the map id, before reading whether an update
        // is available.
        AppFixture.waitUntil(() -> last.getUpdateStatus().getMapId() != null);
        assertFalse(last.getUpdateStatus().isAvailable());
        assertEquals(View.GONE, last.findViewById(R.id.button_update).getVisibility());
    }

    /** Waits for the launcher's update button, taps it and returns what UpdateFragment lists as changed. */
    private static List<String> dataUpdate(MainActivity activity) throws Exception {
        View update = activity.findViewById(R.id.button_update);
        AppFixture.waitUntil(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        ShadowLooper.idleMainLooper();
        ListView items = (ListView) AppFixture.current(activity).getView().findViewById(R.id.items);
        // The update screen fills its list in the background, so the adapter is null until then.
        AppFixture.waitUntil(() -> items.getAdapter() != null);
        List<String> changes = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            changes.add((String) items.getAdapter().getItem(i));
        }
        return changes;
    }

    private static JsonObject json(String text) {
        // Gson's JsonParser parses leniently, which accepts the single-quoted JSON used here.
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
