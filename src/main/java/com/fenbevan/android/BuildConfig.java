package com.fenbevan.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenbevan.android.translator.enid.c";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enid_c";
  public static final int VERSION_CODE = 1256;
  public static final String VERSION_NAME = "6.5.6";
  public static final boolean debug = false;
}
