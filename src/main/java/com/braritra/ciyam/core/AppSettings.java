package com.braritra.ciyam.core;

import android.os.Build;

import java.util.UUID;

/**
 * Server, database and push settings. Each value is read from a Java system property; the defaults
 * point at a server on this machine and hold no real credentials.
 */
public class AppSettings {

    public static String apiDomain() {
        return System.getProperty("ciyam.api.domain", "localhost");
    }

    public static int apiPort() {
        return Integer.parseInt(System.getProperty("ciyam.api.port", "8765"));
    }

    /**
     * The path after the domain; relative urls are appended to it as they are, so it ends with '/'.
     */
    public static String apiUrl() {
        return System.getProperty("ciyam.api.path", "api/");
    }

    public static String apiUKey() {
        return System.getProperty("ciyam.api.user", "ciyam");
    }

    public static String apiPKey() {
        return System.getProperty("ciyam.api.password", "ciyam");
    }

    public static String dbSecureKey() {
        return System.getProperty("ciyam.db.key", "ciyam");
    }

    public static String gcmSenderId() {
        return System.getProperty("ciyam.gcm.sender", "000000000000");
    }

    /**
     * The same id on every run of the same device, made from its build fields.
     */
    public static String generateIMEI() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
