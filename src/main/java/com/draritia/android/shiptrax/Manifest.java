/*
 * Defines the custom maps-receive permission name as a string constant.
 */
package com.draritia.android.shiptrax;

public final class Manifest {
  public static final class permission {
    @SuppressWarnings("hiding")
    public static final String MAPS_RECEIVE="com.draritia.android.shiptrax.permission.MAPS_RECEIVE";
  }
}
