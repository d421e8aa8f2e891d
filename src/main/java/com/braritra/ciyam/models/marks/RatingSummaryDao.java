/*
 * Maps RatingSummary entities to the four-column RATING_SUMMARY table through greenDAO: id, mark
 * id, rating and count. Property ordinals, the CREATE TABLE list, bindValues and readEntity share
 * one order, each bind index being the ordinal plus one. The DAO keeps no session and does not
 * override attachEntity.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table RATING_SUMMARY.
 */
public class RatingSummaryDao extends AbstractDao<RatingSummary, Long> {

    public static final String TABLENAME = "RATING_SUMMARY";

    /** Properties of entity RatingSummary, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MARK_ID is a plain INTEGER with no foreign key or uniqueness, so the table itself allows
         * several summaries for one mark.
         */
        public final static Property MarkId = new Property(1, Long.class, "markId", false, "MARK_ID");
        public final static Property Rating = new Property(2, Double.class, "rating", false, "RATING");
        /**
         * COUNT is an Integer field in an INTEGER column, bound as long and read back with getInt.
         */
        public final static Property Count = new Property(3, Integer.class, "count", false, "COUNT");
    }

    public RatingSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the rowid, so SQLite picks the id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"RATING_SUMMARY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MARK_ID\" INTEGER," + // 1: markId
                "\"RATING\" REAL," + // 2: rating
                "\"COUNT\" INTEGER);"); // 3: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RATING_SUMMARY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RatingSummary entity) {
        Long id = entity.getId();
        // Bind indexes start at 1: id 1, markId 2, rating 3, count 4. A null field is left unbound
        // and stored as NULL.
        if (id != null) stmt.bindLong(1, id);
        Long markId = entity.getMarkId();
        if (markId != null) stmt.bindLong(2, markId);
        Double rating = entity.getRating();
        if (rating != null) stmt.bindDouble(3, rating);
        Integer count = entity.getCount();
        // The Integer is widened to long for bindLong; a count of 7 is stored as 7.
        if (count != null) stmt.bindLong(4, count);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset marks where these columns start in the cursor row; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected RatingSummary readEntity(Cursor cursor, int offset) {
        // isNull is checked per cell, so a NULL rating or count becomes null rather than 0.
        return new RatingSummary( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // markId
                cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // rating
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // count
        );
    }

    @Override
    protected void readEntity(Cursor cursor, RatingSummary entity, int offset) {
        // Refills an existing RatingSummary in place, overwriting all four fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMarkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRating(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(RatingSummary entity, long rowId) {
        // Writes the insert's row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(RatingSummary entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

}
