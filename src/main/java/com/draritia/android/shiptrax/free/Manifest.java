/*
 * Holds the app's maps-receive permission name as a string constant.
 */
package com.draritia.android.shiptrax.free;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.draritia.android.shiptrax.free.permission.MAPS_RECEIVE";
  }
}
