/*
 * Stores key/value DbMetadata rows in DB_METADATA, keyed by the _id column. bindValues and
 * readEntity move the three fields in Property ordinal order. After an insert,
 * updateKeyAfterInsert copies the row id SQLite assigned back into the entity. There is no
 * attachEntity override, and the constructor does not keep the session, so loaded rows carry no
 * session.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table DB_METADATA.
 */
public class DbMetadataDao extends AbstractDao<DbMetadata, Long> {

    public static final String TABLENAME = "DB_METADATA";

    /** Properties of entity DbMetadata, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key; the column name differs from the Java
         * property name id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }

    public DbMetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite row id, so an insert with a null id
        // gets one assigned. KEY has no unique rule, so several rows may share the same key.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_METADATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT);"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_METADATA\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbMetadata entity) {
        Long id = entity.getId();
        // Leaving a null id unbound is what lets SQLite choose the row id.
        if (id != null) stmt.bindLong(1, id);
        String key = entity.getKey();
        if (key != null) stmt.bindString(2, key);
        String value = entity.getValue();
        if (value != null) stmt.bindString(3, value);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key from the first column, null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DbMetadata readEntity(Cursor cursor, int offset) {
        return new DbMetadata( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
    }

    @Override
    protected void readEntity(Cursor cursor, DbMetadata entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(DbMetadata entity, long rowId) {
        // Example: inserting an entity with a null id that SQLite stores as row 7 sets its id to
        // 7, and 7 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DbMetadata entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

}
