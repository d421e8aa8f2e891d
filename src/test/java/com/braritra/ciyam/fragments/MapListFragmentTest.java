/*
 * Checks the first launch screen with two downloaded maps and one stored map that is not
 * downloaded: the list shows the two downloaded titles in order, then the download, update and
 * delete rows, and nothing else.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapListFragmentTest {

    @Test
    public void firstRunListsTheDownloadedMapsBeforeTheMapActions() throws Exception {
        InstalledMaps.install(3L, "تهران");
        InstalledMaps.install(5L, "مشهد");
        MapModel notDownloaded = new MapModel(9L);
        notDownloaded.setTitle("شیراز");
        notDownloaded.setIsDownloaded(false);
        new MapEntityDao().insertOrReplaceEntity(notDownloaded);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling three seconds of looper time lets the first fragment fill its list.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ListView list = (ListView) activity.findViewById(R.id.list);
        String[] rows = {"تهران", "مشهد", activity.getString(R.string.download_map_list),
                activity.getString(R.string.update_map_list), activity.getString(R.string.delete_map_list)};
        // Five rows in all means the map that is not downloaded gets no row.
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }
}
