/*
 * Checks that street search counts and lists roads from a map's SpatiaLite road table, both with
 * no place limit and limited to a point. The setup builds a map folder holding a road table of two
 * lines whose names both contain the query, then selects that map on the activity with no network.
 * Each test shows a fragment through the activity and polls its list until the background search
 * has filled the adapter. It then reads either the street row of the count list or the titles of
 * the result list.
 */
package com.braritra.ciyam.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.SearchCountResult;
import com.braritra.ciyam.core.SearchResult;
import com.braritra.ciyam.models.app.MapModel;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sqlite.SQLiteConfig;

@RunWith(RobolectricTestRunner.class)
public class SearchStreetTest {
    /**
     * The query text occurs in both road names, so matching by text alone finds two roads.
     */
    private static final String QUERY = "آزادی";
    private static final String NEAR_ROAD = "خیابان آزادی";
    private static final String FAR_ROAD = "بزرگراه آزادی";
    /**
     * Lies on the NEAR_ROAD line, which runs along latitude 35.70 between longitudes 51.40 and
     * 51.41, about 11 m north of it. FAR_ROAD starts about 0.2 degrees further north and east,
     * more than 20 km away.
     */
    private static final LatLong POINT = new LatLong(35.7001, 51.405);

    private MainActivity activity;

    /** Selects a map whose road database has one matching road by the point and one far off. */
    @Before
    public void selectMapWithRoads() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The folder name matches the id given to MapModel below, so the selected map finds its
        // files here.
        File mapDir = new File(MarkMapApp.getAppPath(), "7");
        mapDir.mkdirs();
        // Creates each listed file empty, so the folder holds them by name when the map is
        // selected.
        for (String name : new String[]{"map.map", "route", "data.db"}) {
            new File(mapDir, name).createNewFile();
        }
        SQLiteConfig config = new SQLiteConfig();
        // SQLite refuses load_extension unless the connection enables it, so this must be set
        // before the connection is created.
        config.enableLoadExtension(true);
        Connection connection = config.createConnection("jdbc:sqlite:" + new File(mapDir, "road.sqlite"));
        Statement statement = connection.createStatement();
        // mod_spatialite supplies GeomFromText; without it the insert below fails.
        statement.execute("SELECT load_extension('mod_spatialite')");
        statement.execute("CREATE TABLE road(name TEXT, geom BLOB)");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO road VALUES(?, GeomFromText(?))");
        // WKT puts x before y, so each pair is longitude then latitude.
        for (String[] road : new String[][]{{NEAR_ROAD, "LINESTRING(51.40 35.70, 51.41 35.70)"},
                {FAR_ROAD, "LINESTRING(51.60 35.90, 51.61 35.91)"}}) {
            insert.setString(1, road[0]);
            insert.setString(2, road[1]);
            insert.execute();
        }
        // Closing releases the file before the map that points at it is selected.
        connection.close();
        MapModel map = new MapModel(7L);
        map.setDataFile("map.map");
        map.setRouteFile("route");
        map.setRoadFile("road.sqlite");
        // offline, so selecting the map asks the server for no update
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onMapSelected(map);
    }

    @Test
    public void streetCountTakesEveryMatchingRoadEverywhereAndTheRoadsAroundThePointNear() throws Exception {
        SearchFragment everywhere = SearchFragment.newInstance(SearchFragment.SEARCH_QUERY_INSTANCE_TYPE, QUERY);
        show(everywhere);
        // Both roads contain QUERY, so the search with no point counts 2.
        assertEquals(Long.valueOf(2), streetRow(everywhere).getCount());

        // This fragment gets the point at creation and receives the query afterwards through
        // search.
        SearchFragment near = SearchFragment.newInstance(SearchFragment.SEARCH_NEAR_INSTANCE_TYPE, POINT);
        show(near);
        near.search(QUERY);
        // Only the road through POINT counts; FAR_ROAD is more than 20 km away.
        assertEquals(Long.valueOf(1), streetRow(near).getCount());
    }

    @Test
    public void streetListHasEveryMatchingRoadByNameEverywhereAndOnlyTheRoadAroundThePointNear() throws Exception {
        // The list is expected in name order, which puts FAR_ROAD first.
        assertEquals(Arrays.asList(FAR_ROAD, NEAR_ROAD),
                streetTitles(SearchResultFragment.newInstance(SearchResultFragment.STREET_TYPE, QUERY)));
        // The overload with a latitude and longitude limits the list to roads around that point.
        assertEquals(Arrays.asList(NEAR_ROAD), streetTitles(SearchResultFragment.newInstance(
                SearchResultFragment.STREET_TYPE, QUERY, POINT.latitude, POINT.longitude)));
    }

    private SearchCountResult streetRow(SearchFragment fragment) throws Exception {
        SearchCountResult row = (SearchCountResult) results((ListView) fragment.getView().findViewById(R.id.list)).getItem(0);
        // Fails the test if the first row is not the street count.
        assertEquals(SearchCountResult.SearchType.STREET, row.getSearchType());
        return row;
    }

    private List<String> streetTitles(SearchResultFragment fragment) throws Exception {
        show(fragment);
        // Result screens keep their list under R.id.items, count screens under R.id.list.
        ListAdapter adapter = results((ListView) fragment.getView().findViewById(R.id.items));
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((SearchResult) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private void show(BaseFragment fragment) {
        activity.replaceFragment(fragment, true);
        // Runs the queued main-thread work so the fragment has created its view before getView is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The searches run in the background and fill the list on the main thread. */
    private ListAdapter results(ListView listView) throws Exception {
        for (int i = 0; i < 500 && listView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listView.getAdapter();
    }
}
