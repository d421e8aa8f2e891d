/*
 * Exercises the entity DAO wrappers and the generated relations against a real SQLite database
 * under Robolectric. Before each test, map 7's data.db is opened with DBManager.initMarkDb. Each
 * test fills tables through the wrappers and the helpers map, category and insertMark, then reads
 * them back through property conditions, a raw join query, or relations such as getCategories and
 * getSubCategories. The last test writes data.db files with older schema versions to check the
 * upgrade that runs on open, and what happens when an upgrade step is missing.
 */
package com.braritra.ciyam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;
import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.BookmarkMarkDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryDao;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.CategoryMarkDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.MarkDao;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MarkMapApp.onCreate has opened the app database through DBManager.init; each test opens a
 * map's data.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The id of the map whose folder holds the data.db opened before each test.
     */
    private static final long MAP_ID = 7L;

    private Application app;

    @Before
    public void openMarkDb() {
        // The application is kept so that the schema test can open the databases of maps 8 and 9
        // later.
        app = RuntimeEnvironment.getApplication();
        DBManager.initMarkDb(app, MAP_ID);
    }

    @Test
    public void downloadedMapsAreFoundByIsDownloaded() {
        MapEntityDao mapEntityDao = new MapEntityDao();
        // Two maps are stored and only the first is downloaded, so the condition below has one row
        // to reject.
        mapEntityDao.insertOrReplaceEntity(map(1L, true));
        mapEntityDao.insertOrReplaceEntity(map(2L, false));

        List<MapModel> downloaded = new MapEntityDao().queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true));

        assertEquals(1, downloaded.size());
        assertEquals("map 1", downloaded.get(0).getTitle());
        // delete() on the entity removes its row; a count with a null condition counts every row,
        // and only map 2 is left.
        downloaded.get(0).delete();
        assertEquals(1, new MapEntityDao().queryCount(null));
    }

    @Test
    public void markLayerQueryFindsVisibleMarksOfTheZoomInsideTheBox() {
        CategoryEntityDao categories = new CategoryEntityDao();
        // Category 3 has its visibility set to false and category 4 starts at zoom 16, so the
        // query below excludes both of them; categories 1 and 2 are visible by null.
        categories.insertOrReplaceEntity(category(1L, "fuel", null, 13, 2));
        categories.insertOrReplaceEntity(category(2L, "food", null, 13, 5));
        categories.insertOrReplaceEntity(category(3L, "hidden", false, 13, 1));
        categories.insertOrReplaceEntity(category(4L, "close up", null, 16, 1));
        // The only match: the mark is active and inside the box, its parent 0 equals the bound
        // parent, and it links to categories 1 and 2.
        insertMark(10L, 35.70, 51.40, true, 0L, 1L, 2L);
        // Its latitude of 36.5 is outside the 35.6 to 35.8 box.
        insertMark(11L, 36.50, 51.40, true, null, 1L);
        // Its only category is the hidden one.
        insertMark(12L, 35.71, 51.41, true, null, 3L);
        // Its only category has a zoom range that starts at 16, above the zoom of 14 that is
        // queried.
        insertMark(13L, 35.71, 51.41, true, null, 4L);
        // Its parent, 10, is neither null nor the bound 0.
        insertMark(14L, 35.71, 51.41, true, 10L, 1L);
        // It is inactive, so T.ACTIVE=1 drops it.
        insertMark(15L, 35.71, 51.41, false, null, 1L);

        // The arguments bind in order: mark active 1, visibility not 0 (null counts as visible),
        // latitude 35.6 to 35.8, longitude 51.3 to 51.5, category active 1, zoom 14, parent 0.
        // GROUP BY merges the two join rows of mark 10, one for each of its categories, into one
        // mark.
        List<Mark> marks = new MarkEntityDao().rawQuery(" JOIN CATEGORY_MARK CM ON T._ID=CM.MARK_ID JOIN CATEGORY C ON C._ID=CM.CATEGORY_ID " +
                "WHERE T.ACTIVE=? AND (C.IS_VISIBLE IS NULL OR C.IS_VISIBLE != ?)AND " +
                "T.LATITUDE BETWEEN ? AND ? AND T.LONGITUDE BETWEEN ? AND ? AND C.ACTIVE=? AND " +
                " ? BETWEEN C.MIN_ZOOM AND C.MAX_ZOOM AND (T.PARENT_ID IS NULL OR T.PARENT_ID=?) " +
                "GROUP BY T._ID", 1, 0, 35.6, 35.8, 51.3, 51.5, 1, (byte) 14, 0);

        assertEquals(1, marks.size());
        // The relation returns every link of the mark, not only the one row the group kept; the
        // second link leads to food, with priority 5.
        List<CategoryMark> links = marks.get(0).getCategories();
        assertEquals(2, links.size());
        assertEquals(Integer.valueOf(5), links.get(1).getCategory().getPriority());
        assertEquals("food", links.get(1).getCategory().getTitle());
    }

    @Test
    public void subCategoriesResolveThroughTheRelation() {
        CategoryEntityDao categories = new CategoryEntityDao();
        Category parent = category(1L, "shops", null, 13, 1);
        parent.setIsParent(true);
        categories.insertOrReplaceEntity(parent);
        for (long id = 2; id <= 4; id++) {
            // With 6 - id, ids 2, 3 and 4 are titled shop 4, shop 3 and shop 2, so title order is
            // the reverse of id order.
            Category child = category(id, "shop " + (6 - id), null, 13, 1);
            child.setParentId(1L);
            categories.insertOrReplaceEntity(child);
        }

        // The second argument orders the parents by title.
        List<Category> parents = new CategoryEntityDao().queryEntitiesByArgs(CategoryDao.Properties.IsParent.eq(true), CategoryDao.Properties.Title);

        assertEquals(1, parents.size());
        List<Category> children = parents.get(0).getSubCategories();
        assertEquals(3, children.size());
        // The first child is shop 2, id 4, which was inserted last, so the relation returns the
        // children by title and not by id.
        assertEquals("shop 2", children.get(0).getTitle());
    }

    @Test
    public void favouritesAreFoundOnceAMarkIsUpdatedAsFavourite() {
        // Neither mark is linked to a category; the toggle below unboxes getIsFavorite, so the
        // stored flag must not be null.
        insertMark(10L, 35.70, 51.40, true, null);
        insertMark(11L, 35.71, 51.41, true, null);
        Mark mark = new MarkEntityDao().queryEntityByKey(11L);
        mark.setIsFavorite(!mark.getIsFavorite());
        // update() on the loaded entity writes the toggled flag back, and the query below then
        // finds it.
        mark.update();

        List<Mark> favourites = new MarkEntityDao().queryEntitiesByArgs(MarkDao.Properties.IsFavorite.eq(true));

        assertEquals(1, favourites.size());
        assertEquals(Long.valueOf(11), favourites.get(0).getId());
    }

    @Test
    public void bookmarkIsInsertedUpdatedAndDeleted() {
        // No id is set; the insert fills it in, and every lookup below uses it.
        BookmarkMark bookmark = new BookmarkMark();
        bookmark.setTitle("home");
        bookmark.setShowOnMap(true);
        bookmark.setLatitude(35.7);
        bookmark.setLongitude(51.4);
        new BookmarkMarkEntityDao().insertOrReplaceEntity(bookmark);

        BookmarkMark stored = new BookmarkMarkEntityDao().queryEntity(BookmarkMarkDao.Properties.Id.eq(bookmark.getId()));
        stored.setTitle("work");
        stored.setShowOnMap(false);
        new BookmarkMarkEntityDao().update(stored);
        // After the update no bookmark is marked to show on the map, so the new value of the flag
        // was saved.
        assertEquals(0, new BookmarkMarkEntityDao().queryEntitiesByArgs(BookmarkMarkDao.Properties.ShowOnMap.eq(true)).size());
        assertEquals("work", new BookmarkMarkEntityDao().queryEntityByKey(bookmark.getId()).getTitle());

        new BookmarkMarkEntityDao().deleteEntity(stored);
        assertEquals(0, new BookmarkMarkEntityDao().queryEntitiesByArgs(null).size());
    }

    @Test
    public void serverMarkWithoutCategoriesKeepsLinksAndAnEmptyListRemovesThem() {
        insertMark(10L, 35.70, 51.40, true, null, 1L, 2L);
        Gson gson = new Gson();
        // Gson leaves a field that is missing from the JSON as null, so absent keeps its
        // categories null, while empty gets an empty list.
        Mark absent = gson.fromJson("{\"id\":10,\"tags\":[]}", Mark.class);
        Mark empty = gson.fromJson("{\"id\":10,\"tags\":[],\"categories\":[]}", Mark.class);
        CategoryMarkEntityDao links = new CategoryMarkEntityDao();

        // Null means the server said nothing about categories, so mark 10's two links are left in
        // place.
        assertNull(absent.getCategories());
        // For an empty list, every link of that mark is removed by a condition on MarkId.
        links.deleteEntities(CategoryMarkDao.Properties.MarkId.eq(empty.getId()));

        // The empty list is the one Gson built, not a new read of the links.
        assertEquals(0, empty.getCategories().size());
        assertEquals(0, links.queryCount(null));
    }

    @Test
    public void olderMapDatabaseIsBroughtToSchemaFourAndOneWithAMissingStepIsLeftAsItWas() {
        // Map 8's data.db is created with version 3 and no tables, so opening it must run the
        // upgrade to schema 4.
        File dataDb = new File(MarkMapApp.getAppPath() + "8" + File.separator + "data.db");
        dataDb.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dataDb, null);
        old.setVersion(3);
        old.close();

        DBManager.initMarkDb(app, 8L);
        BookmarkMark bookmark = new BookmarkMark();
        bookmark.setTitle("home");
        new BookmarkMarkEntityDao().insertOrReplaceEntity(bookmark);

        // An empty mark table that can be queried, and a bookmark that could be stored, show that
        // the upgrade created the tables.
        assertTrue(new MarkEntityDao().queryEntitiesByArgs(null).isEmpty());
        assertEquals(1, new BookmarkMarkEntityDao().queryCount(null));

        // The app has no migrates/3.sql: the upgrade stops and is tried again on the next open.
        File olderDb = new File(MarkMapApp.getAppPath() + "9" + File.separator + "data.db");
        olderDb.getParentFile().mkdirs();
        old = SQLiteDatabase.openOrCreateDatabase(olderDb, null);
        old.setVersion(2);
        old.close();
        try {
            // Opening a database at version 2 needs the step from 3, which the app lacks, so
            // initMarkDb has to throw.
            DBManager.initMarkDb(app, 9L);
            fail();
        } catch (RuntimeException expected) {
        }
        // The file is still at version 2 after the failure, so the next open tries the whole
        // upgrade again.
        old = SQLiteDatabase.openOrCreateDatabase(olderDb, null);
        assertEquals(2, old.getVersion());
        old.close();
    }

    private static MapModel map(Long id, boolean downloaded) {
        // Only the id, which also appears in the title, and the downloaded flag vary between the
        // maps made here.
        return new MapModel(id, "map " + id, (byte) 10, (byte) 18, null, 1, 1, 1, 1, "data.map", "route", "road.db", null, 35.7, 12.5, false, 51.4, downloaded, 3L);
    }

    private static Category category(Long id, String title, Boolean visible, int minZoom, int priority) {
        // Only the id, title, visibility, minimum zoom and priority vary; the other fields are the
        // same for every category.
        return new Category(id, title, null, true, null, true, false, "gas-station", "#FF5722", minZoom, 20, priority, visible, false, false);
    }

    private static void insertMark(Long id, double latitude, double longitude, boolean active, Long parentId, Long... categoryIds) {
        // The mark's title is "mark " plus its id; the helper writes one link for each category id
        // given, but it never creates the category rows.
        new MarkEntityDao().insertOrReplaceEntity(new Mark(id, "mark " + id, active, null, null, false, true, latitude, longitude, parentId, false, false, false));
        for (Long categoryId : categoryIds) {
            new CategoryMarkEntityDao().insertOrReplaceEntity(new CategoryMark(id, categoryId));
        }
    }
}
