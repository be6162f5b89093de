/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.selvevik.go.makehexa;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.selvevik.go.makehexa" +
        ".permission.C2D_MESSAGE";
  }
}
