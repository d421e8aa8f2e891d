/*
 * Maps BookmarkMark objects to the BOOKMARK_MARK table for greenDAO. Unlike the other DAOs here,
 * it keeps no session and does not override attachEntity, so loaded bookmarks stay plain values.
 * The column order is shared by Properties, createTable, bindValues and both readEntity methods,
 * and they must change together.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table BOOKMARK_MARK.
 */
public class BookmarkMarkDao extends AbstractDao<BookmarkMark, Long> {

    public static final String TABLENAME = "BOOKMARK_MARK";

    /** Properties of entity BookmarkMark, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset, and the bind index is the ordinal plus one; for
         * example, ShowOnMap has ordinal 5 and bind index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static Property ShowOnMap = new Property(5, Boolean.class, "showOnMap", false, "SHOW_ON_MAP");
    }

    public BookmarkMarkDao(DaoConfig config, DaoSession daoSession) {
        // The session is passed only to the base class, because bookmarks have no relations to
        // resolve.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used in this table,
        // tracked in its sqlite_sequence table, so ids of deleted bookmarks are not given out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK_MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"LATITUDE\" REAL," + // 3: latitude
                "\"LONGITUDE\" REAL," + // 4: longitude
                "\"SHOW_ON_MAP\" INTEGER);"); // 5: showOnMap
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK_MARK\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookmarkMark entity) {
        Long id = entity.getId();
        // A null id leaves the key to SQLite; every other null field stays unbound and stores
        // NULL.
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(3, description);
        Double latitude = entity.getLatitude();
        if (latitude != null) stmt.bindDouble(4, latitude);
        Double longitude = entity.getLongitude();
        if (longitude != null) stmt.bindDouble(5, longitude);
        Boolean showOnMap = entity.getShowOnMap();
        // true binds 1 and false binds 0; null stays NULL.
        if (showOnMap != null) stmt.bindLong(6, showOnMap ? 1L : 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL; offset shifts where this entity's columns
        // start in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected BookmarkMark readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, since the numeric getters cannot
        // express NULL.
        return new BookmarkMark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // showOnMap
        );
    }

    @Override
    protected void readEntity(Cursor cursor, BookmarkMark entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        // Any nonzero value reads as true, 0 as false and NULL as null.
        entity.setShowOnMap(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(BookmarkMark entity, long rowId) {
        // The id that SQLite generated is written back so the bookmark can be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BookmarkMark entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

}
