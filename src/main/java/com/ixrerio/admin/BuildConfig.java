package com.ixrerio.admin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ixrerio.admin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "productionStaging";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.022";
  public static final String HOST = "https://release.example/AppAdminServices/";
  public static final String FLAVOR_prod = "production";
  public static final String FLAVOR_stage = "staging";
}
