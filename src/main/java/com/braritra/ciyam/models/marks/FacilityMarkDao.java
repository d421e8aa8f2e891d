/*
 * Maps FacilityMark link rows to and from FACILITY_MARK, a table of two nullable integer columns
 * with no primary key, so the Void key hooks all return null. Values are written by bindValues and
 * read by the two readEntity variants, matching Property ordinals. attachEntity gives each loaded
 * entity the session its getMark and getFacility need. Mark.getFacilities fills its list through
 * _queryMark_Facilities.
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
 * DAO for table FACILITY_MARK.
 */
public class FacilityMarkDao extends AbstractDao<FacilityMark, Void> {

    public static final String TABLENAME = "FACILITY_MARK";

    /** Properties of entity FacilityMark, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Ordinal 0 matches bind index 1 and cursor offset + 0; false means the column is not a
         * primary key.
         */
        public final static Property MarkId = new Property(0, Long.class, "markId", false, "MARK_ID");
        public final static Property FacilityId = new Property(1, Long.class, "facilityId", false, "FACILITY_ID");
    }

    private DaoSession daoSession;

    public FacilityMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither column has a key or unique constraint, so a mark and facility pair can appear in
        // more than one row.
        db.execSQL("CREATE TABLE " + constraint + "\"FACILITY_MARK\" (" + //
                "\"MARK_ID\" INTEGER," + // 0: markId
                "\"FACILITY_ID\" INTEGER);"); // 1: facilityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACILITY_MARK\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FacilityMark entity) {
        Long markId = entity.getMarkId();
        // A null id is skipped and stored as NULL; bind indexes start at 1, one above the ordinal.
        if (markId != null) stmt.bindLong(1, markId);
        Long facilityId = entity.getFacilityId();
        if (facilityId != null) stmt.bindLong(2, facilityId);
    }

    @Override
    protected void attachEntity(FacilityMark entity) {
        // The entity is registered by the base class before the session is set, and the session
        // lets getMark and getFacility load from MarkDao and FacilityDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // Without a key column there is nothing to read.
        return null;
    }

    @Override
    protected FacilityMark readEntity(Cursor cursor, int offset) {
        // Columns start at offset within the cursor row; a NULL column becomes null instead of 0.
        return new FacilityMark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // markId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // facilityId
        );
    }

    @Override
    protected void readEntity(Cursor cursor, FacilityMark entity, int offset) {
        entity.setMarkId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFacilityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Void updateKeyAfterInsert(FacilityMark entity, long rowId) {
        // no single primary key
        return null;
    }

    @Override
    protected Void getKey(FacilityMark entity) {
        return null;
    }

    /** Internal query to resolve the "facilities" to-many relationship of Mark. */
    public List<FacilityMark> _queryMark_Facilities(Long markId) {
        // Lists every link row with the given MARK_ID; Mark.getFacilities keeps this list once
        // loaded.
        return queryBuilder().where(Properties.MarkId.eq(markId)).list();
    }

}
