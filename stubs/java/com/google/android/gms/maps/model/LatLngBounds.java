/*
 * Stand-in for the Google Maps Android API (which can't be had here): a latitude/longitude box.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * A box whose west edge lies east of its east edge crosses the 180 meridian.
	 */
	public boolean contains(LatLng point) {
		double lon = point.longitude;
		boolean inLon = southwest.longitude <= northeast.longitude
				? southwest.longitude <= lon && lon <= northeast.longitude
				: southwest.longitude <= lon || lon <= northeast.longitude;
		return inLon && southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
	}
}
