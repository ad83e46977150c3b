package com.veldevel.sanlink;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldevel.sanlink";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "2.1.4";
}
