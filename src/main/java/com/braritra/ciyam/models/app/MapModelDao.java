/*
 * Maps MapModel objects to rows of the MAP_MODEL table for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, updates and loads entities. The Properties ordinals, the CREATE
 * TABLE column order, the 1-based bind indexes in bindValues and the 0-based cursor offsets in
 * both readEntity methods all describe the same 19 columns. Adding or moving a column therefore
 * means changing all four in step. Each MapModel loaded here is given the session, and
 * StateModel.getMaps reaches these rows through _queryStateModel_Maps by STATE_ID.
 */
package com.braritra.ciyam.models.app;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table MAP_MODEL.
 */
public class MapModelDao extends AbstractDao<MapModel, Long> {

    /**
     * The SQL in createTable and dropTable spells this name out literally rather than reading this
     * constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "MAP_MODEL";

    /** Properties of entity MapModel, for QueryBuilder and for column names. */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal equals the cursor offset used in readEntity and is one less than the bind
         * index in bindValues; for example, Title has ordinal 1, offset 1 and bind index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * MinZoom and MaxZoom are Byte fields kept in INTEGER columns; readEntity narrows them
         * back to byte when reading.
         */
        public final static Property MinZoom = new Property(2, Byte.class, "minZoom", false, "MIN_ZOOM");
        public final static Property MaxZoom = new Property(3, Byte.class, "maxZoom", false, "MAX_ZOOM");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property DataVersion = new Property(5, Integer.class, "dataVersion", false, "DATA_VERSION");
        public final static Property RouteVersion = new Property(6, Integer.class, "routeVersion", false, "ROUTE_VERSION");
        public final static Property RoadVersion = new Property(7, Integer.class, "roadVersion", false, "ROAD_VERSION");
        public final static Property ThemeVersion = new Property(8, Integer.class, "themeVersion", false, "THEME_VERSION");
        public final static Property DataFile = new Property(9, String.class, "dataFile", false, "DATA_FILE");
        public final static Property RouteFile = new Property(10, String.class, "routeFile", false, "ROUTE_FILE");
        public final static Property RoadFile = new Property(11, String.class, "roadFile", false, "ROAD_FILE");
        public final static Property ThemeFile = new Property(12, String.class, "themeFile", false, "THEME_FILE");
        public final static Property CenterLat = new Property(13, Double.class, "centerLat", false, "CENTER_LAT");
        public final static Property DownloadSize = new Property(14, Double.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property UpdateAvailable = new Property(15, Boolean.class, "updateAvailable", false, "UPDATE_AVAILABLE");
        public final static Property CenterLng = new Property(16, Double.class, "centerLng", false, "CENTER_LNG");
        public final static Property IsDownloaded = new Property(17, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        /**
         * StateId uses primitive long, so it has no null state, which matches the NOT NULL column
         * and the unconditional bind and read below.
         */
        public final static Property StateId = new Property(18, long.class, "stateId", false, "STATE_ID");
    }

    /**
     * Kept so attachEntity can hand the session to every MapModel this DAO loads.
     */
    private DaoSession daoSession;

    public MapModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MAP_MODEL", so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so inserting with
        // a null id lets SQLite choose the key, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"MAP_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"MIN_ZOOM\" INTEGER," + // 2: minZoom
                "\"MAX_ZOOM\" INTEGER," + // 3: maxZoom
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"DATA_VERSION\" INTEGER," + // 5: dataVersion
                "\"ROUTE_VERSION\" INTEGER," + // 6: routeVersion
                "\"ROAD_VERSION\" INTEGER," + // 7: roadVersion
                "\"THEME_VERSION\" INTEGER," + // 8: themeVersion
                "\"DATA_FILE\" TEXT," + // 9: dataFile
                "\"ROUTE_FILE\" TEXT," + // 10: routeFile
                "\"ROAD_FILE\" TEXT," + // 11: roadFile
                "\"THEME_FILE\" TEXT," + // 12: themeFile
                "\"CENTER_LAT\" REAL," + // 13: centerLat
                "\"DOWNLOAD_SIZE\" REAL," + // 14: downloadSize
                "\"UPDATE_AVAILABLE\" INTEGER," + // 15: updateAvailable
                "\"CENTER_LNG\" REAL," + // 16: centerLng
                "\"IS_DOWNLOADED\" INTEGER," + // 17: isDownloaded
                "\"STATE_ID\" INTEGER NOT NULL);"); // 18: stateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAP_MODEL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MapModel entity) {
        // Nullable fields are bound only when set, and an unbound parameter is NULL in SQLite, so
        // a null field stores SQL NULL and a null id leaves the key to SQLite.
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String title = entity.getTitle();
        if (title != null) stmt.bindString(2, title);
        Byte minZoom = entity.getMinZoom();
        // A Byte binds through its long value; for example, minZoom 12 binds 12L.
        if (minZoom != null) stmt.bindLong(3, minZoom);
        Byte maxZoom = entity.getMaxZoom();
        if (maxZoom != null) stmt.bindLong(4, maxZoom);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(5, description);
        Integer dataVersion = entity.getDataVersion();
        if (dataVersion != null) stmt.bindLong(6, dataVersion);
        Integer routeVersion = entity.getRouteVersion();
        if (routeVersion != null) stmt.bindLong(7, routeVersion);
        Integer roadVersion = entity.getRoadVersion();
        if (roadVersion != null) stmt.bindLong(8, roadVersion);
        Integer themeVersion = entity.getThemeVersion();
        if (themeVersion != null) stmt.bindLong(9, themeVersion);
        String dataFile = entity.getDataFile();
        if (dataFile != null) stmt.bindString(10, dataFile);
        String routeFile = entity.getRouteFile();
        if (routeFile != null) stmt.bindString(11, routeFile);
        String roadFile = entity.getRoadFile();
        if (roadFile != null) stmt.bindString(12, roadFile);
        String themeFile = entity.getThemeFile();
        if (themeFile != null) stmt.bindString(13, themeFile);
        Double centerLat = entity.getCenterLat();
        if (centerLat != null) stmt.bindDouble(14, centerLat);
        Double downloadSize = entity.getDownloadSize();
        if (downloadSize != null) stmt.bindDouble(15, downloadSize);
        Boolean updateAvailable = entity.getUpdateAvailable();
        // Booleans are stored as 1 or 0, while null stays NULL, so the column holds three states.
        if (updateAvailable != null) stmt.bindLong(16, updateAvailable ? 1L : 0L);
        Double centerLng = entity.getCenterLng();
        if (centerLng != null) stmt.bindDouble(17, centerLng);
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) stmt.bindLong(18, isDownloaded ? 1L : 0L);
        // Always bound, because getStateId returns a primitive and the column is NOT NULL.
        stmt.bindLong(19, entity.getStateId());
    }

    @Override
    protected void attachEntity(MapModel entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity can later reach other DAOs through the session
        // when resolving relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL. The offset shifts every column index, so the
        // same code reads this entity's columns wherever they start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected MapModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor in column order. Each nullable
        // column is checked with isNull first because the numeric getters cannot express NULL and
        // would turn a missing value into a number.
        return new MapModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : (byte) cursor.getShort(offset + 2), // minZoom
                cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3), // maxZoom
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // dataVersion
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // routeVersion
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // roadVersion
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // themeVersion
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // dataFile
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // routeFile
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // roadFile
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // themeFile
                cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // centerLat
                cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // downloadSize
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // updateAvailable
                cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // centerLng
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isDownloaded
                cursor.getLong(offset + 18) // stateId
        );
    }

    /**
     * Refreshes an existing instance in place with exactly the mapping of the constructor-based
     * readEntity; the two must stay identical.
     */
    @Override
    protected void readEntity(Cursor cursor, MapModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The short is narrowed to byte, so only values in -128..127 come back unchanged; a stored
        // 200 would read back as -56.
        entity.setMinZoom(cursor.isNull(offset + 2) ? null : (byte) cursor.getShort(offset + 2));
        entity.setMaxZoom(cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRouteVersion(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRoadVersion(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setThemeVersion(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDataFile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRouteFile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRoadFile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThemeFile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCenterLat(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setDownloadSize(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        // Any nonzero value reads as true: 2 gives true, 0 gives false and NULL gives null.
        entity.setUpdateAvailable(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setCenterLng(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setIsDownloaded(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        // Read without an isNull check, since the NOT NULL column always holds a value.
        entity.setStateId(cursor.getLong(offset + 18));
    }

    @Override
    protected Long updateKeyAfterInsert(MapModel entity, long rowId) {
        // rowId is the rowid SQLite gave the inserted row, which equals _id through the INTEGER
        // PRIMARY KEY alias. Storing it lets the entity be found by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(MapModel entity) {
        // A null entity yields a null key rather than a NullPointerException.
        return entity != null ? entity.getId() : null;
    }

    /** Internal query to resolve the "maps" to-many relationship of StateModel. */
    public List<MapModel> _queryStateModel_Maps(long stateId) {
        // Returns every map row whose STATE_ID equals stateId, or an empty list when none match.
        // There is no ORDER BY, so the order is whatever SQLite returns. StateModel.getMaps calls
        // this at most once per instance while it holds no list and caches the result.
        return queryBuilder().where(Properties.StateId.eq(stateId)).list();
    }

}
