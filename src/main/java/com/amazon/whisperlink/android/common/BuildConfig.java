package com.amazon.whisperlink.android.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.amazon.whisperlink.android.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 25005304;
    public static final String VERSION_NAME = "2.6.250053.04";
}
