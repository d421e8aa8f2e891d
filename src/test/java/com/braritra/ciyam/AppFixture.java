package com.braritra.ciyam;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.fragments.UpdateFragment;
import com.braritra.ciyam.models.app.MapModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ReplacementServer;

/**
 * Test fixture: the replacement server on the port the app calls, a map installed from it as a
 * download leaves it, and MainActivity started as the launcher starts it, past the splash.
 */
public final class AppFixture {

    private AppFixture() {
    }

    /**
     * The replacement server for one test, in a folder of its own. RestClient keeps the port it read first,
     * so every test serves on AppSettings' port.
     */
    public static class Server extends ExternalResource {
        private final TemporaryFolder folder = new TemporaryFolder();
        private ReplacementServer server;

        @Override
        protected void before() throws Throwable {
            folder.create();
            server = new ReplacementServer(folder.getRoot());
            server.start(AppSettings.apiPort());
        }

        @Override
        protected void after() {
            server.stop();
            folder.delete();
        }

        public ReplacementServer get() {
            return server;
        }

        /** Where the server keeps its built maps. */
        public File folder() {
            return folder.getRoot();
        }
    }

    /** Downloads the map's zip from the server, unpacks it into the map folder, stores the map as downloaded and selects it. */
    public static MapModel installMap(long mapId) throws Exception {
        JsonObject states = new JsonParser().parse(new InputStreamReader(
                open("states", null).getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement mapJson = null;
        for (JsonElement state : states.getAsJsonArray("items")) {
            for (JsonElement map : state.getAsJsonObject().getAsJsonArray("maps")) {
                if (map.getAsJsonObject().get("id").getAsLong() == mapId) mapJson = map;
            }
        }
        MapModel map = new Gson().fromJson(mapJson, MapModel.class);
        File dir = new File(MarkMapApp.getAppPath(), String.valueOf(mapId));
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(open("map/download", "{\"id\":" + mapId + "}").getInputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                try (OutputStream out = new FileOutputStream(new File(dir, entry.getName()))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
        map.setIsDownloaded(true);
        new MapEntityDao().insertOrReplaceEntity(map);
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().putLong(MainActivity.SELECTED_MAP_ID, mapId).commit();
        return map;
    }

    private static HttpURLConnection open(String path, String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost:" + AppSettings.apiPort() + "/"
                + AppSettings.apiUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (AppSettings.apiUKey() + ":" + AppSettings.apiPKey()).getBytes(StandardCharsets.UTF_8)));
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) throw new IllegalStateException(path + ": " + connection.getResponseCode());
        return connection;
    }

    /** Starts MainActivity from the launcher and waits out the splash; the change log counts as seen unless asked for. */
    public static MainActivity launch(boolean changeLogSeen) {
        if (changeLogSeen) {
            RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit()
                    .putInt("CURRENT_APP_VERSION", MarkMapApp.getVersionCode(RuntimeEnvironment.getApplication())).commit();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    /** Runs the main looper and waits, up to 30 seconds, for background work and network answers to make the condition true. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Loads the selected map's places as the app does: the update check finds new data, then UpdateFragment fetches update-data; back to the screen before. */
    public static void loadPlaces(MainActivity activity) throws Exception {
        waitUntil(() -> activity.getUpdateStatus().isAvailable() && "data".equals(activity.getUpdateStatus().getKind()));
        activity.replaceFragment(UpdateFragment.newInstance(), true);
        waitUntil(() -> activity.findViewById(R.id.items) != null && ((ListView) activity.findViewById(R.id.items)).getAdapter() != null);
        activity.getSupportFragmentManager().popBackStack();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the GPS provider a fix at this point, as the device would, and runs what it starts. */
    public static void fix(LocationManager locations, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the toast BaseFragmentActivity.showToast put on the screen last. */
    public static String toastText(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            TextView text = (TextView) views.get(i).findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
            if (text != null) return text.getText().toString();
        }
        return null;
    }
}
