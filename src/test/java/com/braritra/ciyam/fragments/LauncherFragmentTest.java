/*
 * Installs map 7 and stores it as the selected map, so MainActivity starts with a map ready, then
 * goes through the four dashboard tiles in order. For each tile it checks the title string, clicks
 * the tile, checks that the fragment in the container is an instance of the matching screen class,
 * and pops back to the dashboard before moving on to the next tile.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherFragmentTest {

    @Test
    public void eachTileShowsItsTitleAndOpensItsScreen() throws Exception {
        InstalledMaps.install(7L, "تهران");
        InstalledMaps.select(7L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time let delayed start-up work run before the grid is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        int[] titles = {R.string.map, R.string.categories, R.string.route, R.string.favorite};
        Class<?>[] screens = {MapFragment.class, CategoryLauncherFragment.class, RouteFragment.class, FavoriteFragment.class};
        for (int i = 0; i < titles.length; i++) {
            // The grid is looked up again on every pass, after the previous screen has been
            // popped.
            GridView grid = (GridView) activity.findViewById(R.id.dashboard_grid);
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.title);
            assertEquals(activity.getString(titles[i]), title.getText().toString());

            // The position and the id passed are both the tile's index i.
            grid.performItemClick(grid.getChildAt(i), i, i);
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // The failure message names the class that was actually shown.
            assertTrue(shown.getClass().getSimpleName(), screens[i].isInstance(shown));

            // Popping back restores the dashboard, so the next tile's child view exists again.
            activity.getSupportFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper();
        }
    }
}
