package com.torneren.android.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hearst.android.wmur";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wmurCore";
  public static final int VERSION_CODE = 50758;
  public static final String VERSION_NAME = "5.7.58";
  public static final String FLAVOR_stations = "wmur";
  public static final String FLAVOR_stores = "core";
}
