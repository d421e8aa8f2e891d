/*
 * Maps RatingDetail entities to the RATING_DETAIL table through greenDAO: id, mark id, user name,
 * rating and submitted date. Property ordinals, the CREATE TABLE list, bindValues and readEntity
 * share one order, with bind index k+1 for ordinal k. It keeps no session of its own and does not
 * override attachEntity. ReviewDetail reaches this DAO through the session to load a rating by its
 * id.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table RATING_DETAIL.
 */
public class RatingDetailDao extends AbstractDao<RatingDetail, Long> {

    public static final String TABLENAME = "RATING_DETAIL";

    /** Properties of entity RatingDetail, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MARK_ID is a plain INTEGER with no foreign key, so nothing in the database ties it to an
         * existing MARK row.
         */
        public final static Property MarkId = new Property(1, Long.class, "markId", false, "MARK_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Rating = new Property(3, Double.class, "rating", false, "RATING");
        /**
         * Dates are kept as TEXT and pass through as strings with no parsing or conversion.
         */
        public final static Property SubmittedDate = new Property(4, String.class, "submittedDate", false, "SUBMITTED_DATE");
    }

    public RatingDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating an existing
        // table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the rowid, so an insert with no bound id gets one from
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"RATING_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MARK_ID\" INTEGER," + // 1: markId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"RATING\" REAL," + // 3: rating
                "\"SUBMITTED_DATE\" TEXT);"); // 4: submittedDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table becomes a no-op instead of an
        // error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RATING_DETAIL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RatingDetail entity) {
        Long id = entity.getId();
        // Bind indexes run one above the ordinal: id 1, markId 2, userName 3, rating 4,
        // submittedDate 5. A null field stays unbound and is stored as NULL.
        if (id != null) stmt.bindLong(1, id);
        Long markId = entity.getMarkId();
        if (markId != null) stmt.bindLong(2, markId);
        String userName = entity.getUserName();
        if (userName != null) stmt.bindString(3, userName);
        Double rating = entity.getRating();
        // rating is bound as a double into the REAL column; a null rating is stored as NULL, not
        // 0.
        if (rating != null) stmt.bindDouble(4, rating);
        String submittedDate = entity.getSubmittedDate();
        if (submittedDate != null) stmt.bindString(5, submittedDate);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected RatingDetail readEntity(Cursor cursor, int offset) {
        // Each cell is checked with isNull before reading, so NULL columns become null fields
        // rather than 0 or 0.0.
        return new RatingDetail( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // markId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // rating
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // submittedDate
        );
    }

    @Override
    protected void readEntity(Cursor cursor, RatingDetail entity, int offset) {
        // Refills an existing RatingDetail in place with the same mapping, overwriting every
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMarkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRating(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setSubmittedDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(RatingDetail entity, long rowId) {
        // The insert's row id is stored as the entity's id and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(RatingDetail entity) {
        // Null entity or unsaved entity both give a null key.
        return entity != null ? entity.getId() : null;
    }

}
