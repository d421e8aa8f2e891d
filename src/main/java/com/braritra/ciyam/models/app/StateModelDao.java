/*
 * Maps StateModel objects to the two-column STATE_MODEL table for greenDAO, using the same layout
 * rule as the map DAO: each Properties ordinal equals its cursor offset and is one less than its
 * bind index. Every loaded StateModel receives the session through attachEntity, which getMaps
 * needs before it can query MapModelDao; without it, getMaps only returns what the instance
 * already holds.
 */
package com.braritra.ciyam.models.app;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table STATE_MODEL.
 */
public class StateModelDao extends AbstractDao<StateModel, Long> {

    public static final String TABLENAME = "STATE_MODEL";

    /** Properties of entity StateModel, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
    }

    /**
     * Passed to each StateModel loaded by this DAO.
     */
    private DaoSession daoSession;

    public StateModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so a null id on insert gets a rowid chosen by SQLite, which
        // updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"STATE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT);"); // 1: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATE_MODEL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StateModel entity) {
        Long id = entity.getId();
        // A null id or title stays unbound and is stored as NULL.
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
    }

    @Override
    protected void attachEntity(StateModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected StateModel readEntity(Cursor cursor, int offset) {
        return new StateModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // title
        );
    }

    @Override
    protected void readEntity(Cursor cursor, StateModel entity, int offset) {
        // Applies the same mapping as the constructor-based readEntity, but to an existing
        // instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(StateModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(StateModel entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

}
