package com.braritra.ciyam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the manifest; this string must stay equal to the declared permission name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.braritra.ciyam.permission.C2D_MESSAGE";
    }
}
