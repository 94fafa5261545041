package com.lannozo.lovelock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannozo.lovelock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lovelock";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "9.0.3";
}
