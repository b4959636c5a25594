package com.dorbebex.gamenative;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dorbebex.gamenative";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playbase";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
