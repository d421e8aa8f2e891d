/*
 * Maps CategoryMark link rows to and from the two-column CATEGORY_MARK table. The table has no
 * primary key, so with the Void key type every key hook returns null. bindValues writes rows and
 * the two readEntity variants read them, both in Property ordinal order. attachEntity hands the
 * session to each entity so its getMark and getCategory can load their targets, and
 * Mark.getCategories fills its list through _queryMark_Categories.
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
 * DAO for table CATEGORY_MARK.
 */
public class CategoryMarkDao extends AbstractDao<CategoryMark, Void> {

    public static final String TABLENAME = "CATEGORY_MARK";

    /** Properties of entity CategoryMark, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Ordinal 0 has to line up with bind index 1 and cursor offset + 0; the false flag marks
         * the column as not a primary key.
         */
        public final static Property MarkId = new Property(0, Long.class, "markId", false, "MARK_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    }

    private DaoSession daoSession;

    public CategoryMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns are plain nullable integers with no key or unique constraint, so nothing in
        // the schema stops the same mark and category pair from being stored twice.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_MARK\" (" + //
                "\"MARK_ID\" INTEGER," + // 0: markId
                "\"CATEGORY_ID\" INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_MARK\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryMark entity) {
        Long markId = entity.getMarkId();
        // A null id is left unbound, which SQLite stores as NULL; bind indexes are 1-based, one
        // above the Property ordinal.
        if (markId != null) stmt.bindLong(1, markId);
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) stmt.bindLong(2, categoryId);
    }

    @Override
    protected void attachEntity(CategoryMark entity) {
        // The base class registers the entity first, then the session is stored so the entity's
        // lazy to-one getters can reach MarkDao and CategoryDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // No column serves as a key, so there is nothing to read.
        return null;
    }

    @Override
    protected CategoryMark readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row; NULL columns become null
        // rather than 0.
        return new CategoryMark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // markId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
    }

    @Override
    protected void readEntity(Cursor cursor, CategoryMark entity, int offset) {
        entity.setMarkId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Void updateKeyAfterInsert(CategoryMark entity, long rowId) {
        // no single primary key
        return null;
    }

    @Override
    protected Void getKey(CategoryMark entity) {
        return null;
    }

    /** Internal query to resolve the "categories" to-many relationship of Mark. */
    public List<CategoryMark> _queryMark_Categories(Long markId) {
        // Returns every link row whose MARK_ID equals the given id; Mark.getCategories keeps the
        // result after the first access.
        return queryBuilder().where(Properties.MarkId.eq(markId)).list();
    }

}
