/*
 * Maps Category objects to the CATEGORY table for greenDAO and serves the relation from a category
 * to its children. AbstractDao calls bindValues on insert and update and the readEntity methods on
 * load. Properties, createTable, bindValues and both readers share one column order. attachEntity
 * gives each loaded Category the session, and Category.getSubCategories then calls
 * _queryCategory_SubCategories with its own id to find its children.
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
 * DAO for table CATEGORY.
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /** Properties of entity Category, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset, and the bind index is the ordinal plus one; for
         * example, IsVisible has offset 12 and bind index 13.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Active = new Property(3, Boolean.class, "active", false, "ACTIVE");
        /**
         * PARENT_ID is a plain INTEGER column with no foreign-key constraint, so a parent id need
         * not match any existing row.
         */
        public final static Property ParentId = new Property(4, Long.class, "parentId", false, "PARENT_ID");
        public final static Property IsMain = new Property(5, Boolean.class, "isMain", false, "IS_MAIN");
        public final static Property IsParent = new Property(6, Boolean.class, "isParent", false, "IS_PARENT");
        public final static Property MobileIcon = new Property(7, String.class, "mobileIcon", false, "MOBILE_ICON");
        public final static Property IconColor = new Property(8, String.class, "iconColor", false, "ICON_COLOR");
        public final static Property MinZoom = new Property(9, Integer.class, "minZoom", false, "MIN_ZOOM");
        public final static Property MaxZoom = new Property(10, Integer.class, "maxZoom", false, "MAX_ZOOM");
        public final static Property Priority = new Property(11, Integer.class, "priority", false, "PRIORITY");
        public final static Property IsVisible = new Property(12, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsNew = new Property(13, Boolean.class, "isNew", false, "IS_NEW");
        public final static Property IsUpdated = new Property(14, Boolean.class, "isUpdated", false, "IS_UPDATED");
    }

    /**
     * Kept so attachEntity can give each loaded Category the session it needs for subCategories
     * and update.
     */
    private DaoSession daoSession;

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so for a null id SQLite normally picks
        // one more than the largest id present. The id of a deleted last row can therefore be
        // given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"ACTIVE\" INTEGER," + // 3: active
                "\"PARENT_ID\" INTEGER," + // 4: parentId
                "\"IS_MAIN\" INTEGER," + // 5: isMain
                "\"IS_PARENT\" INTEGER," + // 6: isParent
                "\"MOBILE_ICON\" TEXT," + // 7: mobileIcon
                "\"ICON_COLOR\" TEXT," + // 8: iconColor
                "\"MIN_ZOOM\" INTEGER," + // 9: minZoom
                "\"MAX_ZOOM\" INTEGER," + // 10: maxZoom
                "\"PRIORITY\" INTEGER," + // 11: priority
                "\"IS_VISIBLE\" INTEGER," + // 12: isVisible
                "\"IS_NEW\" INTEGER," + // 13: isNew
                "\"IS_UPDATED\" INTEGER);"); // 14: isUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        Long id = entity.getId();
        // An id supplied by the caller is bound as is; a null id leaves the choice to SQLite.
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(3, description);
        Boolean active = entity.getActive();
        // Each Boolean is stored as 1 or 0, and null stays NULL, so the five flag columns each
        // hold three states.
        if (active != null) stmt.bindLong(4, active ? 1L : 0L);
        Long parentId = entity.getParentId();
        if (parentId != null) stmt.bindLong(5, parentId);
        Boolean isMain = entity.getIsMain();
        if (isMain != null) stmt.bindLong(6, isMain ? 1L : 0L);
        Boolean isParent = entity.getIsParent();
        if (isParent != null) stmt.bindLong(7, isParent ? 1L : 0L);
        String mobileIcon = entity.getMobileIcon();
        if (mobileIcon != null) stmt.bindString(8, mobileIcon);
        String iconColor = entity.getIconColor();
        if (iconColor != null) stmt.bindString(9, iconColor);
        Integer minZoom = entity.getMinZoom();
        // Integer values widen to long for binding, so every int fits without loss.
        if (minZoom != null) stmt.bindLong(10, minZoom);
        Integer maxZoom = entity.getMaxZoom();
        if (maxZoom != null) stmt.bindLong(11, maxZoom);
        Integer priority = entity.getPriority();
        if (priority != null) stmt.bindLong(12, priority);
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) stmt.bindLong(13, isVisible ? 1L : 0L);
        Boolean isNew = entity.getIsNew();
        if (isNew != null) stmt.bindLong(14, isNew ? 1L : 0L);
        Boolean isUpdated = entity.getIsUpdated();
        if (isUpdated != null) stmt.bindLong(15, isUpdated ? 1L : 0L);
    }

    @Override
    protected void attachEntity(Category entity) {
        super.attachEntity(entity);
        // Category.__setDaoSession also looks up its own DAO from the session, which update relies
        // on.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL; offset shifts where this entity's columns
        // start in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Category readEntity(Cursor cursor, int offset) {
        // Builds a new instance in column order. Each nullable column is checked with isNull
        // first, since the numeric getters cannot express NULL.
        return new Category( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // active
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // parentId
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isMain
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isParent
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mobileIcon
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // iconColor
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // minZoom
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // maxZoom
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // priority
                cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isVisible
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isNew
                cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // isUpdated
        );
    }

    /**
     * Refreshes an existing instance with the same mapping as the constructor-based readEntity;
     * the two must stay identical.
     */
    @Override
    protected void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any nonzero value reads as true, 0 as false and NULL as null.
        entity.setActive(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIsMain(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsParent(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setMobileIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIconColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMinZoom(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setMaxZoom(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPriority(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIsVisible(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsNew(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsUpdated(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // rowId is the rowid SQLite assigned, which equals _id, written back so the category can
        // be updated by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Category entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    /** Internal query to resolve the "subCategories" to-many relationship of Category. */
    public List<Category> _queryCategory_SubCategories(Long parentId) {
        // Selects the rows whose PARENT_ID equals parentId, sorted ascending by TITLE. For
        // parentId 7, that is every row with PARENT_ID 7 in title order, or an empty list when
        // there are none.
        return queryBuilder().where(Properties.ParentId.eq(parentId)).orderAsc(Properties.Title).list();
    }

}
