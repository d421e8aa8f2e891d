/*
 * Maps rows of the TAG table to Tag objects for greenDAO on an SQLCipher database. The column
 * order is fixed in Properties and is shared by three places. createTable writes the columns in
 * that order, bindValues fills statement parameters in it, and both readEntity forms read cursor
 * columns in it from a given offset. After an insert, updateKeyAfterInsert copies the new row id
 * into the entity, and getKey reads it back. _queryMark_Tags lists the tags whose MARK_ID equals a
 * mark's id.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table TAG.
 */
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /** Properties of entity Tag, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and its offset in
         * readEntity. Id maps to "_id", the INTEGER PRIMARY KEY that SQLite uses as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Active = new Property(3, Boolean.class, "active", false, "ACTIVE");
        public final static Property MarkId = new Property(4, Long.class, "markId", false, "MARK_ID");
    }

    private DaoSession daoSession;

    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "TAG", so running
        // it on a database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT," + // 2: value
                "\"ACTIVE\" INTEGER," + // 3: active
                "\"MARK_ID\" INTEGER);"); // 4: markId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"");
    }

    /**
     * Statement parameters are 1-based, so ordinal n binds at n+1. A null field is skipped and its
     * parameter left unbound. With a null id, SQLite assigns a new row id to the INTEGER PRIMARY
     * KEY.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tag entity) {
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String key = entity.getKey();
        if (key != null) stmt.bindString(2, key);
        String value = entity.getValue();
        if (value != null) stmt.bindString(3, value);
        Boolean active = entity.getActive();
        // A Boolean is stored in the INTEGER column as 1 or 0.
        if (active != null) stmt.bindLong(4, active ? 1L : 0L);
        Long markId = entity.getMarkId();
        if (markId != null) stmt.bindLong(5, markId);
    }

    @Override
    protected void attachEntity(Tag entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new Tag from five columns starting at offset. For ACTIVE, NULL stays null and any
     * nonzero value gives true, so 1 reads as true and 0 as false.
     */
    @Override
    protected Tag readEntity(Cursor cursor, int offset) {
        return new Tag( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // active
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // markId
        );
    }

    /**
     * Refills an existing entity from the same offsets as the constructor form, with the same null
     * and boolean rules.
     */
    @Override
    protected void readEntity(Cursor cursor, Tag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActive(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setMarkId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    /**
     * Stores the row id returned by the insert as the entity's id, so getKey returns it
     * afterwards.
     */
    @Override
    protected Long updateKeyAfterInsert(Tag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Tag entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    /** Internal query to resolve the "tags" to-many relationship of Mark. */
    public List<Tag> _queryMark_Tags(Long markId) {
        // Lists every tag whose MARK_ID equals markId.
        return queryBuilder().where(Properties.MarkId.eq(markId)).list();
    }

}
