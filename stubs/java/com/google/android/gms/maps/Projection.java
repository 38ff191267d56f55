/*
 * Stand-in for the Google Maps Android API (which can't be had here): screen pixels <-> degrees.
 * Web Mercator with a world 256 * 2^zoom plain (device) pixels wide, centred on the camera target
 * in the middle of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	final double world;
	private final int width, height;
	private final double centerX, centerY;

	Projection(CameraPosition camera, int width, int height) {
		this.world = 256 * Math.pow(2, camera.zoom);
		this.width = width;
		this.height = height;
		this.centerX = worldX(camera.target.longitude);
		this.centerY = worldY(camera.target.latitude);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * world;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	/**
	 * The point on the copy of the world nearest the centre.
	 */
	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude) - centerX;
		dx -= Math.floor(dx / world + 0.5) * world;
		return new Point((int) Math.round(width / 2.0 + dx),
				(int) Math.round(height / 2.0 + worldY(location.latitude) - centerY));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(double x, double y) {
		double wx = centerX + x - width / 2.0;
		double wy = centerY + y - height / 2.0;
		double n = Math.PI * (1 - 2 * wy / world);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / world * 360 - 180);
	}

	/**
	 * A view wider than the world shows every longitude.
	 */
	public VisibleRegion getVisibleRegion() {
		LatLng northWest = fromScreen(0, 0);
		LatLng southEast = fromScreen(width, height);
		double west = northWest.longitude;
		double east = southEast.longitude;
		if (width >= world) {
			west = -180;
			east = Math.nextDown(180.0);
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, west),
				new LatLng(northWest.latitude, east)));
	}
}
