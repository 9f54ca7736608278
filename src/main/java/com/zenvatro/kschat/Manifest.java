package com.zenvatro.kschat;

/**
 *
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name string, prefixed with the same application id as BuildConfig.
   */
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.zenvatro.kschat.permission.MIPUSH_RECEIVE";
  }
}
