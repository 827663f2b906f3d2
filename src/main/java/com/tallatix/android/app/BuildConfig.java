package com.tallatix.android.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallatix.android.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "9.9.120";
  public static final boolean IS_HONDA_GLOBAL = false;
  public static final boolean IS_HONDA_EU = false;
  public static final boolean IS_PHONE = true;
  public static final String HONDA_VERSION_NAME = "2.4.0";
  public static final String AHA_VERSION_NAME = "9.9.120";
  public static final long TIMESTAMP = 1683650843727L;
}
