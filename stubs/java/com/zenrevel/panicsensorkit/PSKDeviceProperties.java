/*
 * Stand-in for the AR SDK's device properties (the SDK itself can't be had here): which sensors
 * the device has, asked of the framework's SensorManager and LocationManager at each call.
 */
package com.zenrevel.panicsensorkit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

public class PSKDeviceProperties {

	// The camera is a device that can't be had here: the field of view of a usual back camera,
	// horizontal and vertical, in degrees.
	private static final float[] BACK_CAMERA_FIELD_OF_VIEW = {54.8f, 42.5f};

	private static PSKDeviceProperties sharedProperties = null;

	public static PSKDeviceProperties sharedDeviceProperties() {
		if (sharedProperties == null)
			sharedProperties = new PSKDeviceProperties();
		return sharedProperties;
	}

	public float[] getBackFacingCameraFieldOfView() {
		return BACK_CAMERA_FIELD_OF_VIEW.clone();
	}

	public boolean hasAccelerometer() {
		return hasSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public boolean hasGravitySensor() {
		return hasSensor(Sensor.TYPE_GRAVITY);
	}

	public boolean hasGyroscope() {
		return hasSensor(Sensor.TYPE_GYROSCOPE);
	}

	public boolean hasCompass() {
		return hasSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public boolean hasGpsSensor() {
		LocationManager locationManager = (LocationManager) PSKApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	private boolean hasSensor(int type) {
		SensorManager sensorManager = (SensorManager) PSKApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		return sensorManager.getDefaultSensor(type) != null;
	}
}
