/*
 * Sets up process-wide services when the application starts. It creates the app storage path,
 * registers three icon fonts with Iconics, initialises DBManager, applies a typeface chosen from
 * saved preferences, and starts ACRA crash reporting through a custom sender. DBManager is
 * released again in onTerminate. attachBaseContext installs multidex before onCreate runs. Static
 * helpers expose the storage path and the installed version code.
 */
package com.braritra.ciyam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.Iconics;
import com.braritra.ciyam.core.AppSettings;
import com.braritra.ciyam.core.CiyamIconFont;
import com.braritra.ciyam.core.MarkMapFont;
import com.braritra.ciyam.db.DBManager;
import com.braritra.ciyam.net.CiyamReportSender;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.telsanix.utils.FileUtils;
import org.telsanix.utils.TypefaceUtils;
import org.mapsforge.map.android.MapApplication;

/**
 * The annotation picks the report fields, JSON over HTTP, and a toast shown as soon as a crash
 * happens; none of it takes effect until ACRA.init runs in onCreate.
 */
@ReportsCrashes(customReportContent = {
        ReportField.REPORT_ID,
        ReportField.APP_VERSION_CODE,
        ReportField.TOTAL_MEM_SIZE,
        ReportField.AVAILABLE_MEM_SIZE,
        ReportField.STACK_TRACE,
        ReportField.CUSTOM_DATA,
        ReportField.USER_CRASH_DATE,
        ReportField.DUMPSYS_MEMINFO,
        ReportField.DEVICE_FEATURES
},
        formUri = "http://www.crashreports.example/report.html",
        reportType = HttpSender.Type.JSON,
        forceCloseDialogAfterToast = false,

        resToastText = R.string.crash_toast_text, // optional. displayed as soon as the crash occurs, before collecting data which can take a few seconds
        mode = ReportingInteractionMode.TOAST)
public class MarkMapApp extends MapApplication {

    public static final String SETTING_TILECACHE_THREADING = "tilecache_threading";
    public static final String SETTING_TILECACHE_PERSISTENT = "tilecache_persistent";
    public static final String SETTING_TILECACHE_QUEUESIZE = "tilecache_queuesize";
    // Holds an empty string until onCreate stores the path returned by FileUtils, so a read made
    // before startup gets "".
    private static String appPath = "";

    public static String getAppPath() {
        return appPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appPath = FileUtils.checkAndCreateAppPath(getPackageName());
        Iconics.registerFont(new GoogleMaterial());
        Iconics.registerFont(new MarkMapFont());
        Iconics.registerFont(new CiyamIconFont());
        DBManager.init(this);
        SharedPreferences sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, MODE_PRIVATE);
        // A stored id of 0, which is also the default when nothing is saved, initialises the
        // typeface from the context; any other id resets it, and both paths end by applying
        // TypefaceUtils.TYPEFACE.
        int fontId = sharedPreferences.getInt(TypefaceUtils.ARG_FONT_TYPE_KEY, 0);
        if(0 == fontId) {
            TypefaceUtils.initializeTypeface(getApplicationContext());
        } else {
            TypefaceUtils.resetTypeface();
        }
        setTypeface(TypefaceUtils.TYPEFACE);
        // ACRA.init must come before the getErrorReporter calls, which replace the default sender
        // and attach a SERIAL value that reports include through the CUSTOM_DATA field.
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new CiyamReportSender());
        ACRA.getErrorReporter().putCustomData("SERIAL", AppSettings.generateIMEI());
    }

    @Override
    public void onTerminate() {
        DBManager.destroy();
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, lets classes from secondary dex files load
        // during startup.
        MultiDex.install(this);
    }

    // Reads versionCode from the package info of the app's own package, and returns 1 if that
    // lookup throws NameNotFoundException.
    public static Integer getVersionCode(Application app) {
        Integer versionCode = 1;
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
