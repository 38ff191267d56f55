/*
 * Stand-in for the Google Maps Android API (which can't be had here). The stand-in needs no
 * Google Play services, so there is nothing to set up and the exception is never thrown.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
