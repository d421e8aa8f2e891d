package com.velbevik.google_material_typeface_library;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f02006b;
    }

    public static final class string {
        public static final int app_name = 0x7f0d001e;
        public static final int define_AndroidIconics = 0x7f0d0066;
        public static final int library_AndroidIconics_author = 0x7f0d009f;
        public static final int library_AndroidIconics_authorWebsite = 0x7f0d00a0;
        public static final int library_AndroidIconics_isOpenSource = 0x7f0d00a1;
        public static final int library_AndroidIconics_libraryDescription = 0x7f0d00a2;
        public static final int library_AndroidIconics_libraryName = 0x7f0d00a3;
        public static final int library_AndroidIconics_libraryVersion = 0x7f0d00a4;
        public static final int library_AndroidIconics_libraryWebsite = 0x7f0d00a5;
        public static final int library_AndroidIconics_licenseId = 0x7f0d00a6;
        public static final int library_AndroidIconics_owner = 0x7f0d00a7;
        public static final int library_AndroidIconics_repositoryLink = 0x7f0d00a8;
        public static final int library_AndroidIconics_year = 0x7f0d00a9;
    }
}
