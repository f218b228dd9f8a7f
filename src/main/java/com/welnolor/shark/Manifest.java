/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.welnolor.shark;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.welnolor.shark.permission.JPUSH_MESSAGE";
  }
}
