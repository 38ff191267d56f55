/*
 * Stand-in for the AR SDK's sensor listener interface (the SDK itself can't be had here): the
 * callbacks PSKSensorManager sends the sensor events to. It is also the GPS status and location
 * listener that PSKSensorManager hands to the LocationManager.
 */
package com.zenrevel.panicsensorkit;

import android.location.GpsStatus;
import android.location.LocationListener;

public interface PSKSensorManagerListener extends GpsStatus.Listener, LocationListener {

	void onAccellerometerChanged(float[] values, long timeStamp);

	void onGyroscopeChanged(float[] values, long timeStamp);

	void onGravityChanged(float[] values, long timeStamp);

	void onOrientationSensorChanged(float[] values, long timeStamp);

	void onRotationVectorChanged(float[] values, long timeStamp);

	void onAccAccuracyChanged(int accuracy);

	void onGyroAccuracyChanged(int accuracy);

	void onGravityAccuracyChanged(int accuracy);

	void onRotationVectorAccuracyChanged(int accuracy);

	void onOrientationSensorAccuracyChanged(int accuracy);
}
