/*
 * Defines the marks database schema at version 4. Static helpers create or drop all twelve tables,
 * and the constructor registers the same DAO classes so their configurations are available to
 * sessions. newSession builds a marks DaoSession over the shared database. OpenHelper creates the
 * tables when the database file is new, and DevOpenHelper brings an older database up to the
 * current version by running one SQL script from the assets per version step.
 */
package com.braritra.ciyam.models.marks;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.commons.io.IOUtils;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to SQLiteOpenHelper, which compares it with the version
     * stored in the database to decide between onCreate and onUpgrade.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are left as they are instead of causing
        // an error.
        MetadataDao.createTable(db, ifNotExists);
        MarkDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        FacilityDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        CategoryMarkDao.createTable(db, ifNotExists);
        FacilityMarkDao.createTable(db, ifNotExists);
        RatingSummaryDao.createTable(db, ifNotExists);
        RatingDetailDao.createTable(db, ifNotExists);
        ReviewDetailDao.createTable(db, ifNotExists);
        DbMetadataDao.createTable(db, ifNotExists);
        BookmarkMarkDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MetadataDao.dropTable(db, ifExists);
        MarkDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        FacilityDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        CategoryMarkDao.dropTable(db, ifExists);
        FacilityMarkDao.dropTable(db, ifExists);
        RatingSummaryDao.dropTable(db, ifExists);
        RatingDetailDao.dropTable(db, ifExists);
        ReviewDetailDao.dropTable(db, ifExists);
        DbMetadataDao.dropTable(db, ifExists);
        BookmarkMarkDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a configuration in daoConfigMap, and DaoSession looks up all
        // twelve by class, so a DAO added to the schema must be registered here as well as in the
        // session.
        registerDaoClass(MetadataDao.class);
        registerDaoClass(MarkDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(FacilityDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(CategoryMarkDao.class);
        registerDaoClass(FacilityMarkDao.class);
        registerDaoClass(RatingSummaryDao.class);
        registerDaoClass(RatingDetailDao.class);
        registerDaoClass(ReviewDetailDao.class);
        registerDaoClass(DbMetadataDao.class);
        registerDaoClass(BookmarkMarkDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses a session-wide identity scope, so within one session loading the same key twice
        // yields the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, true);
        }
    }

    /** Upgrades the schema by running the SQL migration scripts from the assets. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Path prefix inside the app's assets.
         */
        private static final String MIGRATE_PATH = "migrates/";

        final AssetManager assetManager;

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, AssetManager am) {
            super(context, name, factory);
            this.assetManager = am;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // Each step to version N runs migrates/N.sql
            for (int i = oldVersion; i < newVersion; i++) {
                // try-with-resources closes the asset stream whether the script succeeds or
                // throws.
                try (InputStream inputStream = assetManager.open(MIGRATE_PATH + (i + 1) + ".sql")) {
                    String sql = IOUtils.toString(inputStream);

                    // The whole file is passed to the database as one raw SQL string.
                    db.rawExecSQL(sql);
                }
                catch (Exception e) {
                    // A missing or failing step ends the upgrade, so the version is not raised
                    // and the upgrade is tried again on the next open.
                    throw new RuntimeException("Migration to version " + (i + 1) + " failed", e);
                }
            }
        }
    }

}
