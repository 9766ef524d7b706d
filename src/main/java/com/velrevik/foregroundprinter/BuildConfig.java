package com.velrevik.foregroundprinter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.velrevik.foregroundprinter";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.3";
  public static final String baseUrl = "https://print.example";
  public static final String registerDeviceUri = "https://signin.example/enroll";
  public static final String BUILD_DATE = "20220714";
  public static final String APP = "FP";
  public static final String MARKET = "GP";
  public static final String PRINT_SERVICE_VERSION = "1.0.11-SNAPSHOT4";
}
