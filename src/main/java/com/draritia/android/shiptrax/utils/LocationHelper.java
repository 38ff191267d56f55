/*
 * Keeps the device's latest position for callers. The constructor takes the system
 * LocationManager. setupLocationRequest seeds lastLocation with the newer of the GPS and network
 * last-known fixes, then registers the listener on both providers, and each update overwrites
 * lastLocation. getMyLocation answers from that field, else from a fresh last-known lookup. The
 * started flag stops a second registration until stopLocationRequest clears it, and a provider
 * that throws is logged and skipped.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device location from the GPS and network providers of the framework LocationManager.
 */
public class LocationHelper {

	/**
	 * Order decides ties: the last-known lookup keeps the earlier provider, GPS, when both fixes
	 * have the same time.
	 */
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private LocationManager locationManager;
	private Location lastLocation;
	/**
	 * Set by the first provider that accepts the listener; if both throw it stays false, so a
	 * later start tries again.
	 */
	private boolean started;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lastLocation = null;
		started = false;
	}

	/**
	 * Takes the newest last-known fix and starts the updates.
	 */
	public void setupLocationRequest() {
		Location known = getLastKnownLocation();
		// A fix the listener has already delivered is never replaced by an older stored one.
		if (known != null && lastLocation == null)
			lastLocation = known;
		startLocationRequest();
	}

	public void startLocationRequest() {
		if (started)
			return;
		for (String provider : PROVIDERS) {
			try {
				// Minimum distance 0, so updates are limited only by the AppConstants time
				// interval.
				locationManager.requestLocationUpdates(provider,
						AppConstants.GPS_LOCATION_UPDATE_TIME, 0, locationListener);
				started = true;
			} catch (SecurityException e) {
				Logger.debug("LOC", "No permission for " + provider + ": " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.debug("LOC", "No provider " + provider + ": " + e.getMessage());
			}
		}
	}

	public void stopLocationRequest() {
		try {
			locationManager.removeUpdates(locationListener);
		} catch (SecurityException e) {
			Logger.debug("LOC", "No permission: " + e.getMessage());
		}
		// Cleared even when removeUpdates threw, so the next start registers again.
		started = false;
	}

	/**
	 * The latest fix received, else the newest last-known one, else null.
	 */
	public Location getMyLocation() {
		if (lastLocation != null)
			return lastLocation;
		return getLastKnownLocation();
	}

	private Location getLastKnownLocation() {
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the largest getTime; the strict comparison keeps the first provider on
				// equal times.
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
					newest = location;
			} catch (SecurityException e) {
				Logger.debug("LOC", "No permission for " + provider + ": " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.debug("LOC", "No provider " + provider + ": " + e.getMessage());
			}
		}
		return newest;
	}
}
