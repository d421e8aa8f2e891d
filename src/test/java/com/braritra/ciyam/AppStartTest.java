/*
 * Robolectric tests of what the app shows and logs at start. The Server rule runs a fresh
 * replacement server for each test, and AppFixture.launch starts MainActivity from the launcher
 * with the change log marked as seen. The tests check three cases: with no map installed the map
 * list appears; with a map installed the launcher shows its dashboard and title; and logging sends
 * errors only to the log file and info only to logcat.
 */
package com.braritra.ciyam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import com.braritra.ciyam.fragments.LauncherFragment;
import com.braritra.ciyam.fragments.MapListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Starts the replacement server on AppSettings' port before each test and stops it afterwards.
     */
    @Rule
    public final AppFixture.Server replacementServer = new AppFixture.Server();

    @Test
    public void firstRunOffersTheMapList() throws Exception {
        MainActivity activity = AppFixture.launch(true);
        assertTrue(AppFixture.current(activity) instanceof MapListFragment);
    }

    @Test
    public void installedMapOpensTheLauncherWithItsTitle() throws Exception {
        // Installed before launch, so MainActivity finds map 1 downloaded and selected in the
        // preferences.
        AppFixture.installMap(1);
        MainActivity activity = AppFixture.launch(true);
        assertTrue(AppFixture.current(activity) instanceof LauncherFragment);
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        assertEquals(4, grid.getAdapter().getCount());
        // The select button shows map 1's title as the server lists it.
        assertEquals("مرکز تهران", ((Button) activity.findViewById(R.id.button_map_select)).getText().toString());
    }

    @Test
    public void startSendsErrorsOnlyToTheLogFileAndInfoOnlyToLogcat() throws Exception {
        AppFixture.launch(true);
        // A dedicated logger name lets ShadowLog.getLogsForTag pick out just these two lines.
        Logger log = LoggerFactory.getLogger("start");
        log.info("info line");
        log.error("error line");
        String file = new String(Files.readAllBytes(Paths.get(MarkMapApp.getAppPath() + "ciyam.log")), StandardCharsets.UTF_8);
        assertTrue(file.contains("error line"));
        assertFalse(file.contains("info line"));
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("start");
        // Exactly one logcat entry under the tag shows that the error line does not reach logcat.
        assertEquals(1, logcat.size());
        assertTrue(logcat.get(0).msg.contains("info line"));
    }
}
