package com.elrerel.chengyu.zjgt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrerel.chengyu.zjgt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "space_tv_dx_phone";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.3.0";
}
