/*
 * Maps Mark entities to the MARK table of a SQLCipher database through greenDAO's AbstractDao. The
 * Properties constants, the CREATE TABLE column list, bindValues and both readEntity methods share
 * one column order. A Property with ordinal k is bind parameter k+1 and cursor position offset+k.
 * Writes go through bindValues, and reads either build a new Mark or refill an existing one from a
 * cursor row. After an insert the new row id is written back into the entity, and attached Marks
 * receive the session held here.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table MARK.
 */
public class MarkDao extends AbstractDao<Mark, Long> {

    /**
     * Same name that createTable and dropTable spell out in their own SQL, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "MARK";

    /** Properties of entity Mark, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must match the column's place in createTable and in the bind and read code.
         * Only Id is flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * Boolean fields sit in INTEGER columns; the conversion to 1/0 and back is done by
         * bindValues and readEntity, not by the column type.
         */
        public final static Property Active = new Property(2, Boolean.class, "active", false, "ACTIVE");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property IsDepartment = new Property(5, Boolean.class, "isDepartment", false, "IS_DEPARTMENT");
        public final static Property IsOpen = new Property(6, Boolean.class, "isOpen", false, "IS_OPEN");
        /**
         * Latitude and Longitude are REAL columns holding Doubles, bound with bindDouble and read
         * with getDouble.
         */
        public final static Property Latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property ParentId = new Property(9, Long.class, "parentId", false, "PARENT_ID");
        public final static Property IsFavorite = new Property(10, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsNew = new Property(11, Boolean.class, "isNew", false, "IS_NEW");
        public final static Property IsUpdated = new Property(12, Boolean.class, "isUpdated", false, "IS_UPDATED");
    }

    /**
     * Kept so attachEntity can hand the session to each Mark; the base constructor receives it
     * too.
     */
    private DaoSession daoSession;

    public MarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MARK" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id declared INTEGER PRIMARY KEY is an alias of SQLite's rowid, which lets SQLite choose
        // the id on insert when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ACTIVE\" INTEGER," + // 2: active
                "\"ADDRESS\" TEXT," + // 3: address
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"IS_DEPARTMENT\" INTEGER," + // 5: isDepartment
                "\"IS_OPEN\" INTEGER," + // 6: isOpen
                "\"LATITUDE\" REAL," + // 7: latitude
                "\"LONGITUDE\" REAL," + // 8: longitude
                "\"PARENT_ID\" INTEGER," + // 9: parentId
                "\"IS_FAVORITE\" INTEGER," + // 10: isFavorite
                "\"IS_NEW\" INTEGER," + // 11: isNew
                "\"IS_UPDATED\" INTEGER);"); // 12: isUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL raise an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARK\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mark entity) {
        // SQLite bind indexes start at 1, so the field at ordinal k goes to parameter k+1: id is
        // 1, latitude (ordinal 7) is 8, isUpdated (12) is 13.
        Long id = entity.getId();
        // A null field is left unbound and its column is stored as NULL; for id this leaves SQLite
        // to assign the row id.
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
        Boolean active = entity.getActive();
        // Booleans are written as 1L for true and 0L for false; a null Boolean stays NULL rather
        // than becoming false.
        if (active != null) stmt.bindLong(3, active ? 1L : 0L);
        String address = entity.getAddress();
        if (address != null) stmt.bindString(4, address);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(5, description);
        Boolean isDepartment = entity.getIsDepartment();
        if (isDepartment != null) stmt.bindLong(6, isDepartment ? 1L : 0L);
        Boolean isOpen = entity.getIsOpen();
        if (isOpen != null) stmt.bindLong(7, isOpen ? 1L : 0L);
        Double latitude = entity.getLatitude();
        if (latitude != null) stmt.bindDouble(8, latitude);
        Double longitude = entity.getLongitude();
        if (longitude != null) stmt.bindDouble(9, longitude);
        Long parentId = entity.getParentId();
        // parentId is stored as a plain INTEGER; the table declares no foreign key, so the
        // database does not check it against another row.
        if (parentId != null) stmt.bindLong(10, parentId);
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) stmt.bindLong(11, isFavorite ? 1L : 0L);
        Boolean isNew = entity.getIsNew();
        if (isNew != null) stmt.bindLong(12, isNew ? 1L : 0L);
        Boolean isUpdated = entity.getIsUpdated();
        if (isUpdated != null) stmt.bindLong(13, isUpdated ? 1L : 0L);
    }

    @Override
    protected void attachEntity(Mark entity) {
        // The base handling runs first, then the entity gets the session it can use to reach other
        // DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, 0 for a plain query on
        // MARK; a NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Mark readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first so a NULL cell becomes null; reading it with
        // getLong, getShort or getDouble would not give null.
        return new Mark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // active
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isDepartment
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isOpen
                cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitude
                cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // parentId
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isFavorite
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isNew
                cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // isUpdated
        );
    }

    @Override
    protected void readEntity(Cursor cursor, Mark entity, int offset) {
        // Refills an existing Mark in place with the same mapping as the constructor form; every
        // field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsDepartment(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsOpen(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setParentId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIsFavorite(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsNew(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsUpdated(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Mark entity, long rowId) {
        // Receives the row id of the insert; inserting a Mark with null id into an empty table
        // gives rowId 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Mark entity) {
        // A null entity gives a null key instead of an exception, and so does a Mark that has not
        // been inserted yet.
        return entity != null ? entity.getId() : null;
    }

}
