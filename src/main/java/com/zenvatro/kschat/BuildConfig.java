package com.zenvatro.kschat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenvatro.kschat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.1.5";

  public static final String BaseTcpHost = "203.0.113.10";
  public static final int BaseTcpPort = 19701;
  public static final String BaseHttpUrl = "http://203.0.113.10:19702/";
  public static final String BasePageUrl = "http://203.0.113.10:19703";
  public static final String VersionType ="release";
}
