package com.eclipsesource.eclipsecon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.eclipsesource.eclipsecon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26183994;
  public static final String VERSION_NAME = "2.0.1";
  public static final String LOCAL_RESOURCE_ROOT_URIS = "www";
  public static final String JS_APP = "www/package.json";
}
