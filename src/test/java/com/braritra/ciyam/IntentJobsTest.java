/*
 * Robolectric tests of what reaches MainActivity from outside. Each test runs against a fresh
 * replacement server, with the change log already marked as seen. A test starts the activity with
 * a specific intent, or sends it further intents through the controller, and then checks the
 * fragment in the container, the map center, toasts, dialogs, the requests the server recorded and
 * the stored preferences. Tests that install maps do so before start, so the activity reads them
 * from the database and preferences.
 */
package com.braritra.ciyam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.fragments.LauncherFragment;
import com.braritra.ciyam.fragments.MapFragment;
import com.braritra.ciyam.fragments.MapUpdateFragment;
import com.braritra.ciyam.fragments.SearchFragment;
import com.braritra.ciyam.fragments.UpdateFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What reaches MainActivity from outside: location links, push registration and notifications, crash reports, and exit. */
@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();
    /**
     * Read by the push registration tests to see what the activity stored.
     */
    private SharedPreferences preferences;

    /**
     * Storing the current version code under CURRENT_APP_VERSION marks the change log as seen, so
     * no change log interferes with the screen checks.
     */
    @Before
    public void startServer() throws Exception {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt("CURRENT_APP_VERSION", MarkMapApp.getVersionCode(RuntimeEnvironment.getApplication())).commit();
    }

    /** Starts MainActivity with the intent Android delivers and waits out the splash. */
    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() runs the activity through create, start and resume. Idling the main looper for
        // four seconds then waits out the splash.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return controller;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The MapView is the first child of map_container, and its model's view position gives the
     * shown center.
     */
    private static LatLong center(MainActivity activity) {
        return ((MapView) ((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0)).getModel().mapViewPosition.getCenter();
    }

    @Test
    public void locationLinkOpensThePointOnTheMapItNames() throws Exception {
        // installMap selects each map it installs, so map 1 ends up selected. The test then checks
        // that the link's m=2 switches to map 2 rather than keeping the selection.
        AppFixture.installMap(2);
        AppFixture.installMap(1);
        MainActivity activity = start(link("http://marklink.example/?m=2&q=32.6575,51.6728")).get();
        assertTrue(AppFixture.current(activity) instanceof MapFragment);
        assertEquals(2L, (long) activity.getSelectedMap().getId());
        assertEquals(new LatLong(32.6575, 51.6728), center(activity));
    }

    @Test
    public void linkToAMissingMapSaysSoAnUnreadableOneIsIgnoredAndAMapsLinkOpensItsPoint() throws Exception {
        AppFixture.installMap(1);
        ActivityController<MainActivity> controller = start(launcher());
        MainActivity activity = controller.get();
        // The second coordinate "x" is not a number, so the link is ignored and the launcher
        // stays.
        controller.newIntent(link("http://marklink.example/?m=1&q=35.71,x"));
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof LauncherFragment);
        // Map 2 is not installed in this test, so the link brings only the map_not_found toast.
        controller.newIntent(link("http://marklink.example/?m=2&q=32.6575,51.6728"));
        assertEquals(activity.getString(R.string.map_not_found), AppFixture.toastText(activity));
        assertTrue(AppFixture.current(activity) instanceof LauncherFragment);
        // A link from another maps host carries only q, and still opens that point on the map.
        controller.newIntent(link("https://maps.google.com/?q=35.7105,51.398"));
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof MapFragment);
        assertEquals(new LatLong(35.7105, 51.398), center(activity));
    }

    @Test
    public void searchLaunchWithAnEmptyQueryOpensTheSearchScreen() throws Exception {
        AppFixture.installMap(1);
        MainActivity activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "")).get();
        assertTrue(AppFixture.current(activity) instanceof SearchFragment);
    }

    @Test
    public void pushRegistrationIsSentAndStoredOncePerVersion() throws Exception {
        // Waits until the registration id is stored. The server must then have received a
        // register-gcm request with the same id and with info containing the generated IMEI.
        start(launcher());
        AppFixture.waitUntil(() -> preferences.contains(MainActivity.PROPERTY_REG_ID));
        JsonObject sent = replacementServer.get().getReceived("register-gcm").get(0);
        assertEquals(preferences.getString(MainActivity.PROPERTY_REG_ID, null), sent.get("register_id").getAsString());
        assertTrue(sent.get("info").getAsString().contains(AppSettings.generateIMEI()));
        // The version code at registration time, 1 here, is stored under appVersion.
        assertEquals(1, preferences.getInt("appVersion", 0));
        // A second start with the same version must not register again. Changing versionCode to 2
        // makes the third start register anew. Two recorded requests in total prove that the
        // second start sent none.
        start(launcher());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        start(launcher());
        AppFixture.waitUntil(() -> preferences.getInt("appVersion", 0) == 2);
        assertEquals(2, replacementServer.get().getReceived("register-gcm").size());
    }

    @Test
    public void failedPushRegistrationSendsAndStoresNothing() throws Exception {
        String sender = System.getProperty("ciyam.gcm.sender");
        // An empty sender makes registration fail. The finally block restores the previous
        // property value, or clears it, so later tests are unaffected.
        System.setProperty("ciyam.gcm.sender", "");
        try {
            start(launcher());
            // The condition depends only on time, so this idles the main looper for about two
            // seconds to let a failed registration finish.
            long end = System.currentTimeMillis() + 2000;
            AppFixture.waitUntil(() -> System.currentTimeMillis() > end);
        } finally {
            if (sender == null) System.clearProperty("ciyam.gcm.sender");
            else System.setProperty("ciyam.gcm.sender", sender);
        }
        assertTrue(replacementServer.get().getReceived("register-gcm").isEmpty());
        // Nothing was sent and no version was stored, so the next start will try again.
        assertFalse(preferences.contains("appVersion"));
    }

    /**
     * IS_NOTIFICATION marks the intent as a notification, collapse_key picks what the activity
     * does, and message is the text the dialog must show.
     */
    private static Intent notification(String collapseKey) {
        return new Intent().putExtra(MainActivity.IS_NOTIFICATION, true).putExtra("collapse_key", collapseKey).putExtra("message", "message " + collapseKey);
    }

    /**
     * Takes the latest alert dialog, requires it to be showing, and checks its tv_message text.
     */
    private static AlertDialog shownDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        return dialog;
    }

    /**
     * Each key is tried on one running activity. ciyam_msg only shows its message. The three
     * update keys ask first and act on the positive button. An unknown key shows no new dialog.
     */
    @Test
    public void notificationShowsItsMessageOrAsksThenOpensTheUpdate() throws Exception {
        AppFixture.installMap(1);
        ActivityController<MainActivity> controller = start(notification("ciyam_msg"));
        MainActivity activity = controller.get();
        shownDialog("message ciyam_msg").dismiss();
        controller.newIntent(notification("ciyam_update_data"));
        // Confirming ciyam_update_data opens UpdateFragment.
        shownDialog("message ciyam_update_data").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof UpdateFragment);
        controller.newIntent(notification("ciyam_update_file"));
        // Confirming ciyam_update_file opens MapUpdateFragment.
        shownDialog("message ciyam_update_file").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFixture.current(activity) instanceof MapUpdateFragment);
        controller.newIntent(notification("ciyam_update_app"));
        AlertDialog asked = shownDialog("message ciyam_update_app");
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming ciyam_update_app starts a view of the app's store page for package
        // com.braritra.ciyam.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.braritra.ciyam"), shadowOf(activity).getNextStartedActivity().getData());
        controller.newIntent(notification("ciyam_other"));
        // ciyam_other shows no dialog, so the latest dialog is still the update_app one.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        start(launcher());
        // handleSilentException sends a report without ending the app.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash of the test"));
        AppFixture.waitUntil(() -> !replacementServer.get().getReceived("crash-report").isEmpty());
        // The recorded request's data field holds the report as a JSON string, so it is parsed a
        // second time to read STACK_TRACE.
        JsonObject report = new JsonParser().parse(replacementServer.get().getReceived("crash-report").get(0).get("data").getAsString()).getAsJsonObject();
        assertTrue(report.get("STACK_TRACE").getAsString().contains("crash of the test"));
    }

    /**
     * On the launcher, the first back press only shows a toast. A second press soon after closes
     * the activity.
     */
    @Test
    public void backOnTheLauncherAsksOnceThenCloses() throws Exception {
        AppFixture.installMap(1);
        MainActivity activity = start(launcher()).get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_for_exit), AppFixture.toastText(activity));
        assertFalse(activity.isFinishing());
        // After three seconds of idle time the next press only asks again, so the window for a
        // second press is shorter than that.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press follows 930 at once, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
