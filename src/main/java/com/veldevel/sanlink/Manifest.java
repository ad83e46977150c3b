/*
 * Declares two permission name strings, both prefixed with the app's package name.
 */
package com.veldevel.sanlink;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.veldevel.sanlink.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.veldevel.sanlink.permission.MIPUSH_RECEIVE";
  }
}
