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

  // the server's address: the system property kschat.host, else the given one
  public static final String BaseTcpHost = System.getProperty("kschat.host", "203.0.113.10");
  public static final int BaseTcpPort = 19701;
  public static final String BaseHttpUrl = "http://" + BaseTcpHost + ":19702/";
  public static final String BasePageUrl = "http://" + BaseTcpHost + ":19703";
  public static final String VersionType ="release";
}
