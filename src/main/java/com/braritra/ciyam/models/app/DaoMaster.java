/*
 * Sets up the app database schema for greenDAO on an SQLCipher database. StateModelDao and
 * MapModelDao are registered with the master, and each session is built over the shared DAO
 * configurations. The open helpers create both tables on first open; the dev helper drops and
 * recreates them whenever the schema version changes.
 */
package com.braritra.ciyam.models.app;

import android.content.Context;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Master of DAO (schema version 1): knows all DAOs of the app database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper. Raising it makes SQLiteOpenHelper call
     * onUpgrade, which in DevOpenHelper drops every table and all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Both create and drop handle the same two DAOs, so each table made here has a matching
        // drop below.
        StateModelDao.createTable(db, ifNotExists);
        MapModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        StateModelDao.dropTable(db, ifExists);
        MapModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which every session from newSession shares; a DAO not
        // registered here is not available in sessions.
        registerDaoClass(StateModelDao.class);
        registerDaoClass(MapModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope makes loading the same key twice in one session return the
        // same object.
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
            // ifNotExists is false, since onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /** Upgrades by dropping and re-creating all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true, so a missing table does not stop the drop. onCreate then rebuilds
            // the version 1 tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
