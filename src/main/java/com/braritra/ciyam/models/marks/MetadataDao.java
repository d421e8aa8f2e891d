/*
 * Stores Metadata entities in the two-column METADATA table through greenDAO, with _id as the key
 * and LAST_SYNC as text. Property ordinals, the CREATE TABLE order, bindValues and readEntity
 * share one column order, with each bind index one above its ordinal. Unlike the Mark DAO it keeps
 * no session and does not override attachEntity, so nothing is set on a Metadata when it is
 * attached.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table METADATA.
 */
public class MetadataDao extends AbstractDao<Metadata, Long> {

    public static final String TABLENAME = "METADATA";

    /** Properties of entity Metadata, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * LAST_SYNC is plain TEXT; the string is stored and returned unchanged, and any parsing is
         * left to callers.
         */
        public final static Property LastSync = new Property(1, String.class, "lastSync", false, "LAST_SYNC");
    }

    public MetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY lets SQLite assign the id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"METADATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"LAST_SYNC\" TEXT);"); // 1: lastSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METADATA\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Metadata entity) {
        Long id = entity.getId();
        // A null id or lastSync is left unbound and stored as NULL; lastSync goes to parameter 2
        // because indexes start at 1.
        if (id != null) stmt.bindLong(1, id);
        String lastSync = entity.getLastSync();
        if (lastSync != null) stmt.bindString(2, lastSync);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where these columns start in the cursor row; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Metadata readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: id at offset+0, lastSync at offset+1.
        return new Metadata( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // lastSync
        );
    }

    @Override
    protected void readEntity(Cursor cursor, Metadata entity, int offset) {
        // Refills an existing Metadata in place; a NULL LAST_SYNC sets lastSync to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastSync(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(Metadata entity, long rowId) {
        // The row id of the insert becomes the entity's id, so a Metadata saved with a null id
        // then carries the id SQLite chose.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Metadata entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

}
