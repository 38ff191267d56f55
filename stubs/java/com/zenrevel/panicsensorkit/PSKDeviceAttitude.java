/*
 * Stand-in for the AR SDK's device attitude (the SDK itself can't be had here): while updating it
 * is the listener of PSKSensorManager and keeps the attitude from the rotation-vector sensor, the
 * gravity from the gravity sensor and the device location from the location updates.
 */
package com.zenrevel.panicsensorkit;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.zenrevel.panicsensorkit.enums.PSKDeviceOrientation;

public class PSKDeviceAttitude implements PSKSensorManagerListener {

	private static PSKDeviceAttitude sharedAttitude = null;

	// Row-major rotation matrix of SensorManager.getRotationMatrixFromVector: device axes to world
	// axes (east, north, up). Read column-major, as android.opengl.Matrix does, it is the transpose:
	// world to device axes. The back camera looks along the device's -Z with the device's +Y up,
	// which is the eye space of a GL projection, so this is the camera's view matrix.
	private final float[] rotationMatrix = new float[16];
	private float heading = 0;

	// Gravity sensor values (m/s^2, pointing up in device axes); upright portrait until the first event.
	private final float[] gravity = {0, SensorManager.GRAVITY_EARTH, 0};
	private int roll = 0;

	private Location location = null;
	private Location fakeLocation = null;
	private boolean useFakeLocation = false;

	private int currentScreenOrientation = Configuration.ORIENTATION_UNDEFINED;
	private int previousScreenOrientation = Configuration.ORIENTATION_UNDEFINED;

	public static PSKDeviceAttitude sharedDeviceAttitude() {
		if (sharedAttitude == null)
			sharedAttitude = new PSKDeviceAttitude();
		return sharedAttitude;
	}

	private PSKDeviceAttitude() {
		Matrix.setIdentityM(rotationMatrix, 0);
	}

	public void startUpdating() {
		if (location == null)
			location = lastKnownLocation();
		PSKSensorManager sensorManager = PSKSensorManager.getSharedSensorManager();
		sensorManager.setListener(this);
		sensorManager.startListening();
	}

	public void stopUpdating() {
		PSKSensorManager sensorManager = PSKSensorManager.getSharedSensorManager();
		sensorManager.stopListening();
		sensorManager.setListener(null);
	}

	public void setFakeLocation(double latitude, double longitude, double altitude) {
		fakeLocation = new Location("fake");
		fakeLocation.setLatitude(latitude);
		fakeLocation.setLongitude(longitude);
		fakeLocation.setAltitude(altitude);
	}

	public void setUseFakeLocation(boolean useFakeLocation) {
		this.useFakeLocation = useFakeLocation;
	}

	/**
	 * The device location, or the fake one while that is in use; null while none is known.
	 */
	public Location getLocation() {
		return useFakeLocation ? fakeLocation : location;
	}

	/**
	 * The view matrix of the back camera, column-major: world (east, north, up) to camera axes.
	 */
	public float[] getRotationVectorAttitudeMatrix() {
		return rotationMatrix.clone();
	}

	/**
	 * Compass direction the back camera looks to, degrees clockwise from north.
	 */
	public float getHeading() {
		return heading;
	}

	/**
	 * Column-major rotation about the up axis by the heading: turns a world (east, north) vector
	 * into radar axes, +y being the direction the camera looks to and +x its right.
	 */
	public Matrix4f getHeadingMatrix() {
		double h = Math.toRadians(heading);
		float[] m = new float[16];
		m[0] = (float) Math.cos(h);
		m[1] = (float) Math.sin(h);
		m[4] = (float) -Math.sin(h);
		m[5] = (float) Math.cos(h);
		m[10] = 1;
		m[15] = 1;
		return new Matrix4f(m);
	}

	/**
	 * Gravity in g, pointing down, as iOS gives it: upright portrait is (0, -1, 0).
	 */
	public float[] getIosEquivalentGravity() {
		float g = SensorManager.GRAVITY_EARTH;
		return new float[] {-gravity[0] / g, -gravity[1] / g, -gravity[2] / g};
	}

	/**
	 * Degrees the device is turned clockwise from upright portrait, computed from gravity as
	 * android.view.OrientationEventListener does; kept while the device lies flat.
	 */
	public float getOrientationRollFromOrientationEventListener() {
		return roll;
	}

	public PSKDeviceOrientation getCurrentPSKDeviceOrientation() {
		if (roll >= 45 && roll < 135)
			return PSKDeviceOrientation.PSKDeviceOrientationLandscapeRight;
		if (roll >= 135 && roll < 225)
			return PSKDeviceOrientation.PSKDeviceOrientationPortraitUpsideDown;
		if (roll >= 225 && roll < 315)
			return PSKDeviceOrientation.PSKDeviceOrientationLandscapeLeft;
		return PSKDeviceOrientation.PSKDeviceOrientationPortrait;
	}

	/**
	 * The screen orientation (Configuration.ORIENTATION_*) now; the value it had at the previous
	 * call is then given by getPreviousScreenOrientationFromOrientationEvent.
	 */
	public int getCurrentScreenOrientationFromOrientationEvent() {
		previousScreenOrientation = currentScreenOrientation;
		currentScreenOrientation = PSKApplication.getAppContext().getResources().getConfiguration().orientation;
		return currentScreenOrientation;
	}

	public int getPreviousScreenOrientationFromOrientationEvent() {
		return previousScreenOrientation;
	}

	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) PSKApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
			}
		} catch (SecurityException e) {
			// no location permission: the location comes with the updates, if at all
		}
		return best;
	}

	// #############################################################
	// PSKSensorManagerListener

	@Override
	public void onRotationVectorChanged(float[] values, long timeStamp) {
		SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
		// The camera looks along the device's -Z axis: its world direction is minus the third
		// column of the row-major matrix. Looking straight up or down, the top of the device counts.
		float east = -rotationMatrix[2];
		float north = -rotationMatrix[6];
		if (Math.abs(east) < 1e-3 && Math.abs(north) < 1e-3) {
			east = rotationMatrix[1];
			north = rotationMatrix[5];
		}
		heading = (float) ((Math.toDegrees(Math.atan2(east, north)) + 360) % 360);
	}

	@Override
	public void onGravityChanged(float[] values, long timeStamp) {
		System.arraycopy(values, 0, gravity, 0, 3);
		float x = -values[0];
		float y = -values[1];
		float z = -values[2];
		if ((x * x + y * y) * 4 >= z * z) {
			int orientation = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
			roll = ((orientation % 360) + 360) % 360;
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
	}

	@Override
	public void onAccellerometerChanged(float[] values, long timeStamp) {
	}

	@Override
	public void onGyroscopeChanged(float[] values, long timeStamp) {
	}

	@Override
	public void onOrientationSensorChanged(float[] values, long timeStamp) {
	}

	@Override
	public void onAccAccuracyChanged(int accuracy) {
	}

	@Override
	public void onGyroAccuracyChanged(int accuracy) {
	}

	@Override
	public void onGravityAccuracyChanged(int accuracy) {
	}

	@Override
	public void onRotationVectorAccuracyChanged(int accuracy) {
	}

	@Override
	public void onOrientationSensorAccuracyChanged(int accuracy) {
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}
}
