/*
 * Persists Facility rows in the FACILITY table keyed by _id. The nullable Boolean active is
 * converted to INTEGER 1 or 0 on write and back on read. attachEntity passes the session to each
 * entity so that Facility.update can reach this DAO. After an insert, updateKeyAfterInsert copies
 * the assigned row id into the entity.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table FACILITY.
 */
public class FacilityDao extends AbstractDao<Facility, Long> {

    public static final String TABLENAME = "FACILITY";

    /** Properties of entity Facility, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * Declared as Boolean but stored in an INTEGER column; bindValues and readEntity convert
         * between the two.
         */
        public final static Property Active = new Property(3, Boolean.class, "active", false, "ACTIVE");
    }

    /**
     * Held so that attachEntity can pass it to each Facility.
     */
    private DaoSession daoSession;

    public FacilityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite row id, so an insert with a null id gets
        // one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"FACILITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"ACTIVE\" INTEGER);"); // 3: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACILITY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Facility entity) {
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(3, description);
        Boolean active = entity.getActive();
        // true is written as 1 and false as 0; a null active is left unbound and stored as NULL,
        // which keeps all three states.
        if (active != null) stmt.bindLong(4, active ? 1L : 0L);
    }

    @Override
    protected void attachEntity(Facility entity) {
        super.attachEntity(entity);
        // Without this session, Facility.update throws DaoException because its myDao stays null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Facility readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads as true, so 1, 2 or -1 all give true, while NULL gives
        // null rather than false.
        return new Facility( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // active
        );
    }

    @Override
    protected void readEntity(Cursor cursor, Facility entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Uses the same mapping as the constructor path: NULL stays null and any nonzero value
        // becomes true.
        entity.setActive(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Facility entity, long rowId) {
        // Example: a Facility inserted with a null id that SQLite places at row 12 has its id set
        // to 12, so a later update targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Facility entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

}
