/*
 * Holds encrypted SQLCipher databases through greenDAO: one app database and one shared mark
 * database, kept in static fields and handed out as new sessions. init must run before newSession,
 * and initMarkDb or generateMarksDB before newMarkSession; each getter throws a RuntimeException
 * otherwise. migrateMarkDBs opens each downloaded map's database on its own, while destroy closes
 * the shared ones.
 */
package com.braritra.ciyam.db;

import android.app.Application;
import android.database.Cursor;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.fragments.MapRemoveFragment;
import com.braritra.ciyam.models.app.DaoMaster;
import com.braritra.ciyam.models.app.DaoSession;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;

public class DBManager {

    public static final String MIGRATION_VERSION = "migration_version";
    /**
     * Target user_version for mark databases. migrateMarkDBs runs scripts numbered from the stored
     * version plus one up to this value.
     */
    public static final Integer CURRENT_MIGRATION_VERSION = 0;
    private static final String APP_DB_NAME = "ciyam.db";
    private static final String MIGRATE_PATH = "migrates/";
    private static com.braritra.ciyam.models.marks.DaoMaster.DevOpenHelper markDevOpenHelper;
    private static DaoMaster.DevOpenHelper appDevOpenHelper;
    private static com.braritra.ciyam.models.marks.DaoMaster markDaoMaster;
    private static DaoMaster appDaoMaster;

    private DBManager() {
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }

    public static void init(Application app) {
        appDevOpenHelper = new DaoMaster.DevOpenHelper(app.getApplicationContext(), MarkMapApp.getAppPath() + APP_DB_NAME, null);
        // SQLCipher's native libraries must be loaded before getWritableDatabase opens the
        // encrypted file.
        SQLiteDatabase.loadLibs(app.getApplicationContext());

        appDaoMaster = new DaoMaster(appDevOpenHelper.getWritableDatabase(AppSettings.dbSecureKey()));
    }

    /**
     * Closes and nulls the current mark master and helper first, then opens
     * <appPath><mapID>/data.db with the key from AppSettings. A null mapID throws at toString
     * after the old database is already closed.
     */
    public static void initMarkDb(Application app, Long mapID) {
        if (markDaoMaster != null) {
            markDaoMaster.getDatabase().close();
            markDaoMaster = null;
        }
        if (markDevOpenHelper != null) {
            markDevOpenHelper.close();
            markDevOpenHelper = null;
        }
        String dbName = MarkMapApp.getAppPath() + mapID.toString() + File.separator + "data.db";
        markDevOpenHelper = new com.braritra.ciyam.models.marks.DaoMaster.DevOpenHelper(app.getApplicationContext(), dbName, null, app.getAssets());
        markDaoMaster = new com.braritra.ciyam.models.marks.DaoMaster(markDevOpenHelper.getWritableDatabase(AppSettings.dbSecureKey()));
    }

    /**
     * Closes the app database and then the mark database, nulling each field so both session
     * getters throw afterwards. An exception is printed and skips the remaining closes.
     */
    public static void destroy() {
        try {
            if (appDaoMaster != null) {
                appDaoMaster.getDatabase().close();
                appDaoMaster = null;
            }
            if (appDevOpenHelper != null) {
                appDevOpenHelper.close();
                appDevOpenHelper = null;
            }

            if (markDaoMaster != null) {
                markDaoMaster.getDatabase().close();
                markDaoMaster = null;
            }
            if (markDevOpenHelper != null) {
                markDevOpenHelper.close();
                markDevOpenHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DaoSession newSession() {
        if (appDaoMaster == null) {
            throw new RuntimeException("AppDaoMaster is null!");
        }
        return appDaoMaster.newSession();
    }

    public static com.braritra.ciyam.models.marks.DaoSession newMarkSession() {
        if (markDaoMaster == null) {
            throw new RuntimeException("MarkDaoMaster is null!");
        }
        return markDaoMaster.newSession();
    }


    /**
     * Runs pending SQL migrations on every downloaded map database; maps whose
     * migration fails are removed and reported through MainActivity.
     */
    public static void migrateMarkDBs(Application app) {
        MapEntityDao mapEntityDao = new MapEntityDao();
        StringBuilder stringBuilder = new StringBuilder();

        // Each downloaded map uses its own local helper and master, which shadow the static
        // fields, so the shared mark database is left untouched.
        for (MapModel mapModel : mapEntityDao.queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true))) {
            try {
                String dbName = MarkMapApp.getAppPath() + mapModel.getId().toString() + File.separator + "data.db";
                com.braritra.ciyam.models.marks.DaoMaster.DevOpenHelper markOpenHelper = new com.braritra.ciyam.models.marks.DaoMaster.DevOpenHelper(app.getApplicationContext(), dbName, null, app.getAssets());
                com.braritra.ciyam.models.marks.DaoMaster markDaoMaster = new com.braritra.ciyam.models.marks.DaoMaster(markOpenHelper.getWritableDatabase(AppSettings.dbSecureKey()));


                if (markDaoMaster.getDatabase().isOpen()) {
                    int version = markDaoMaster.getDatabase().getVersion();
                    Cursor cursor = markDaoMaster.getDatabase().rawQuery("PRAGMA user_version;", new String[]{});
                    if (cursor != null) {
                        cursor.moveToFirst();
                        version = cursor.getInt(0);
                        cursor.close();
                    }
                    for (int i = version; i < CURRENT_MIGRATION_VERSION; i++) {
                        try (InputStream input = app.getAssets().open(MIGRATE_PATH + (i + 1) + ".sql")) {
                            String sql = IOUtils.toString(input);
                            markDaoMaster.getDatabase().rawExecSQL(sql);
                        }
                    }

                    // Reached only if every script succeeded; a failing script jumps to the catch
                    // first, so the version is not advanced.
                    markDaoMaster.getDatabase().setVersion(CURRENT_MIGRATION_VERSION);
                }
                markDaoMaster.getDatabase().close();
                markOpenHelper.close();
            } catch (Exception e) {
                if (stringBuilder.length() > 0) stringBuilder.append(",");
                stringBuilder.append(mapModel.getTitle());
                MapRemoveFragment.removeMapCache(mapModel.getId());
                MapRemoveFragment.removeMapDir(mapModel.getId());
                mapEntityDao.deleteEntity(mapModel);
            }
        }
        // Removed map titles go into the message, and the flag is set in MainActivity's static
        // fields.
        if (stringBuilder.length() > 0) {
            MainActivity.SHOW_MIGRATE_MESSAGE = true;
            MainActivity.MIGRATE_MESSAGE = String.format("بروزرسانی نقشه های %s با مشکل مواجه گردید لذا نقشه های فوق حذف گردید لطفا مجددا دریافت نمایید.", stringBuilder);
        }
    }

    /**
     * Points the shared mark database at temp.db under the app path, opened with the same helper
     * type and key as a map database, so later newMarkSession calls use it.
     */
    public static void generateMarksDB(Application app) {
        String dbName = MarkMapApp.getAppPath() + "temp.db";
        markDevOpenHelper = new com.braritra.ciyam.models.marks.DaoMaster.DevOpenHelper(app.getApplicationContext(), dbName, null, app.getAssets());
        markDaoMaster = new com.braritra.ciyam.models.marks.DaoMaster(markDevOpenHelper.getWritableDatabase(AppSettings.dbSecureKey()));
    }

}
