/*
 * Robolectric tests of the mark detail screen. The setup asks InstalledMaps to install and select
 * map 1, builds MainActivity, and then stores mark 102 and one tag for it through the DAOs. Each
 * test opens that mark through showMark and reads the views it shows. One test routes from the
 * mark, one reads reviews from a ReplacementServer listening on the API port and likes a review,
 * and one toggles the favourite flag. idleUntil polls the main looper, because the server's
 * answers arrive later than the click that asks for them.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.db.TagEntityDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.Tag;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MarkFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built fresh for each test by openMapWithMark; showMark and the assertions read fragments
     * through it.
     */
    private MainActivity activity;

    @Before
    public void openMapWithMark() throws Exception {
        InstalledMaps.install(1L, "تهران");
        InstalledMaps.select(1L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper for 3 seconds of looper time, so that startup work posted during
        // setup has run before the mark rows are written.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // No description and no favourite flag are set here. The first test checks the hidden
        // description view, and the last test checks the unset flag.
        Mark mark = new Mark();
        mark.setId(102L);
        mark.setTitle("بیمارستان امام");
        mark.setAddress("خیابان انقلاب");
        mark.setIsOpen(true);
        mark.setActive(true);
        mark.setLatitude(35.7);
        mark.setLongitude(51.4);
        mark.setIsNew(false);
        mark.setIsUpdated(false);
        new MarkEntityDao().insertOrReplaceEntity(mark);
        Tag tag = new Tag();
        tag.setId(55L);
        // The tag is tied to the mark only through markId 102, which gives list_tags its single
        // row.
        tag.setMarkId(102L);
        tag.setKey("تلفن");
        tag.setValue("02166000000");
        tag.setActive(true);
        new TagEntityDao().insertOrReplaceEntity(tag);
    }

    private View showMark() {
        activity.replaceFragment(MarkFragment.newInstance(102L), true);
        // Lets the fragment transaction run, so that the fragment in R.id.container has a view
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void placeFromDataDbSetsTheRouteStart() {
        View view = showMark();
        assertEquals("بیمارستان امام", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("خیابان انقلاب", ((TextView) view.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(activity.getString(R.string.mark_is_open), ((TextView) view.findViewById(R.id.tv_open_state)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_description).getVisibility());
        assertEquals(1, ((ListView) view.findViewById(R.id.list_tags)).getAdapter().getCount());

        view.findViewById(R.id.button_route_start).performClick();
        // Idled so that the switch to RouteFragment commits before the container is checked.
        ShadowLooper.idleMainLooper();

        // The route start must equal the stored coordinates 35.7, 51.4 exactly.
        assertEquals(new LatLong(35.7, 51.4), activity.getRouteStartLatLong());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RouteFragment);
    }

    @Test
    public void reviewsFromTheServerShowTheirRatingsAndTakeALike() throws Exception {
        ReplacementServer server = new ReplacementServer(folder.getRoot());
        // The server's files live under the rule's temporary folder, which is created per test.
        server.start(AppSettings.apiPort());
        try {
            View view = showMark();
            final ListView reviews = (ListView) view.findViewById(R.id.list_reviews);
            // The reviews adapter stays null until the server has answered.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return reviews.getAdapter() != null;
                }
            });
            assertEquals(2, reviews.getAdapter().getCount());
            assertEquals("(2)", ((TextView) view.findViewById(R.id.rating_count)).getText().toString());
            // The row is built straight from the adapter with no convertView, so it shows the
            // adapter's current data rather than a laid-out view.
            final View first = reviews.getAdapter().getView(0, null, reviews);
            assertEquals("مریم", ((TextView) first.findViewById(R.id.username)).getText().toString());
            assertEquals(4f, ((RatingBar) first.findViewById(R.id.rate)).getRating(), 0);
            assertEquals("+3", ((TextView) first.findViewById(R.id.helpful)).getText().toString());

            first.findViewById(R.id.like).performClick();
            // Each poll builds row 0 again, because the view in first is not rebound after the
            // like. The helpful count goes from +3 to +4.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View row = reviews.getAdapter().getView(0, null, reviews);
                    return "+4".equals(((TextView) row.findViewById(R.id.helpful)).getText().toString());
                }
            });
        } finally {
            // Runs on failure too, so the server never stays bound to the port for the next test.
            server.stop();
        }
    }

    /**
     * The client answers on the main looper, so it is run until the condition holds (at most 10 s).
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 25 ms sleep. With 400 rounds that is about 10 s in
        // all, and the loop stops early once the condition holds.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so that a timeout fails with an assertion error instead of returning
        // quietly.
        assertTrue(condition.call());
    }

    @Test
    public void favouriteToggleTakesAnUnsetFlagAsNotFavourite() {
        View view = showMark();

        // No idle follows the click, so the flag must be written to the store before performClick
        // returns.
        view.findViewById(R.id.action_favorite).performClick();

        assertEquals(Boolean.TRUE, new MarkEntityDao().queryEntityByKey(102L).getIsFavorite());
    }
}
