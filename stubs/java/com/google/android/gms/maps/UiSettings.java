/*
 * Stand-in for the Google Maps Android API (which can't be had here): the map's controls. The
 * stand-in draws no my-location button and has no rotate gesture, so there is nothing to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
