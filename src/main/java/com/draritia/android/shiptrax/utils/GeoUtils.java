package com.draritia.android.shiptrax.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class GeoUtils {

	private static final double EARTH_RADIUS_KM = 6371.0;

	public static boolean sameLocation(LatLng location1, LatLng location2) {
		if (location1 == null || location2 == null)
			return location1 == location2;
		return location1.latitude == location2.latitude
				&& location1.longitude == location2.longitude;
	}

	/**
	 * The point reached from start after km along the great circle of the given initial
	 * bearing; null when start or bearing is null.
	 */
	public static LatLng destinationPoint(LatLng start, Double bearingDeg, double km) {
		if (start == null || bearingDeg == null)
			return null;

		double delta = km / EARTH_RADIUS_KM;
		double theta = Math.toRadians(bearingDeg);
		double phi1 = Math.toRadians(start.latitude);
		double lambda1 = Math.toRadians(start.longitude);

		double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta)
				+ Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
		double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
				Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));

		// back into -180..180
		double lon = (Math.toDegrees(lambda2) + 540.0) % 360.0 - 180.0;
		return new LatLng(Math.toDegrees(phi2), lon);
	}

	/**
	 * The visible bounds as "south,west,north,east" in decimal degrees, e.g.
	 * "50.100000,-1.500000,51.200000,2.000000"; west above east means the box crosses the
	 * 180-degree meridian.
	 */
	public static String getMapBoundary(GoogleMap map) {
		LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
		return String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f",
				bounds.southwest.latitude, bounds.southwest.longitude,
				bounds.northeast.latitude, bounds.northeast.longitude);
	}
}
