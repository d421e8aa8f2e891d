package com.braritra.ciyam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import com.braritra.ciyam.fragments.LauncherFragment;
import com.braritra.ciyam.fragments.MapListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFixture.startServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunOffersTheMapList() throws Exception {
        MainActivity activity = AppFixture.launch(true);
        assertTrue(AppFixture.current(activity) instanceof MapListFragment);
    }

    @Test
    public void installedMapOpensTheLauncherWithItsTitle() throws Exception {
        AppFixture.installMap(1);
        MainActivity activity = AppFixture.launch(true);
        assertTrue(AppFixture.current(activity) instanceof LauncherFragment);
        GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("مرکز تهران", ((Button) activity.findViewById(R.id.button_map_select)).getText().toString());
    }
}
