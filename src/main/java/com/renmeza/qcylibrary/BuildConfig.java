package com.renmeza.qcylibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmeza.qcylibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int LOG_LEVEL = 8;
  public static final String JAVA_VERSION = "1.6";
}
