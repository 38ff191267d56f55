/*
 * Fans Android motion and orientation sensor readings, plus optional location updates, out to a
 * single client listener. One instance is created lazily and shared. It takes the application
 * context from PSKApplication and looks up the system SensorManager and the device properties. A
 * caller sets the listener, the per-sensor flags and the sampling delays, then calls
 * startListening to register, and later stopListening to undo it. The flags are checked both when
 * registering and in every callback, but the delays are read only when startListening runs.
 */
package com.zenrevel.panicsensorkit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.util.Log;

/**
 * This class is used to handle the different sensor sources of the device
 * Starts and stops the listeners and send events to the client
 */
public class PSKSensorManager {

    private static final String TAG = "PSKSensorManager";
    /**
     * Created on the first call to getSharedSensorManager and then kept, so the flags, delays and
     * listener set by one caller are seen by every later caller.
     */
    private static PSKSensorManager sensorManagerSingleton = null;
    /**
     * Static, yet reassigned by every constructor call; startLocationServices and
     * stopLocationServices use it to reach LocationManager.
     */
    private static Context m_context = null;
    private SensorManager m_sensorManager = null;
    private PSKSensorManagerListener m_listener = null;
    // the listener registered with the location manager, if any
    private PSKSensorManagerListener m_locationListener = null;

    /**
     * A single listener object is registered for every sensor and dispatches on the sensor type.
     * Because of this, the one unregisterListener call in stopListening removes all sensor
     * registrations at once.
     */
    private final SensorEventListener m_sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // With no client listener set, events from registered sensors still arrive here but
            // are dropped.
            if (m_listener != null) {
                float[] values = event.values;
                long timeStamp = event.timestamp;

                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // The flag is checked again here, so clearing it after startListening
                        // silences forwarding even though the sensor stays registered until
                        // stopListening.
                        if (shouldUpdateAccellerometer)
                            m_listener.onAccellerometerChanged(values, timeStamp);
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        if (shouldUpdateGyroscope)
                            m_listener.onGyroscopeChanged(values, timeStamp);
                        break;
                    case Sensor.TYPE_GRAVITY:
                        if (shouldUpdateGravity)
                            m_listener.onGravityChanged(values, timeStamp);
                        break;
                    case Sensor.TYPE_ORIENTATION:
                        if (shouldUpdateOrientationSensor)
                            m_listener.onOrientationSensorChanged(values, timeStamp);
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        if (shouldUpdateRotationVector) {
                            m_listener.onRotationVectorChanged(values, timeStamp);

                        }
                        break;
                    // Only the five handled types are ever registered by startListening, so other
                    // types are not expected here.
                    default:
                        break;
                }
            }
        }

        // Accuracy changes are gated by the same null-listener check and per-sensor flags as
        // readings.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (m_listener != null) {
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        if (shouldUpdateAccellerometer) m_listener.onAccAccuracyChanged(accuracy);
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        if (shouldUpdateGyroscope) m_listener.onGyroAccuracyChanged(accuracy);
                        break;
                    case Sensor.TYPE_GRAVITY:
                        if (shouldUpdateGravity) m_listener.onGravityAccuracyChanged(accuracy);
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        if (shouldUpdateRotationVector)
                            m_listener.onRotationVectorAccuracyChanged(accuracy);
                        break;
                    case Sensor.TYPE_ORIENTATION:
                        if (shouldUpdateOrientationSensor)
                            m_listener.onOrientationSensorAccuracyChanged(accuracy);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private PSKDeviceProperties m_deviceProperties = null;

    /**
     * Sampling delays passed straight to SensorManager.registerListener, either a SENSOR_DELAY_*
     * constant or a period in microseconds. Changing one while listening has no effect until
     * startListening runs again.
     */
    private int rotationVectorUpdateFrequency;
    private int m_accellerometerUpdateFrequency;
    private int gyroscopeUpdateFrequency;
    private int gravityUpdateFrequency;
    private int orientationSensorUpdateFrequency;

    // should flags
    private boolean shouldUpdateAccellerometer;
    /**
     * All flags default to false, so startListening registers nothing until at least one flag is
     * set.
     */
    private boolean shouldUpdateGyroscope;
    private boolean shouldUpdateGravity;
    private boolean shouldUpdateOrientationSensor;
    private boolean shouldUpdateRotationVector;
    /**
     * Unlike the sensor flags, this one is checked only in startListening, because location
     * callbacks go directly to the client listener and bypass m_sensorListener.
     */
    private boolean shouldUpdateLocation;


    /**
     * PSKApplication.getAppContext must already return a context here, because getSystemService is
     * called on it right away. Every sensor starts at SENSOR_DELAY_NORMAL.
     */
    public PSKSensorManager() {
        // Fetch context
        m_context = PSKApplication.getAppContext();

        // init system ref
        m_sensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);

        m_deviceProperties = PSKDeviceProperties.sharedDeviceProperties();

        rotationVectorUpdateFrequency = SensorManager.SENSOR_DELAY_NORMAL;
        m_accellerometerUpdateFrequency = SensorManager.SENSOR_DELAY_NORMAL;
        gyroscopeUpdateFrequency = SensorManager.SENSOR_DELAY_NORMAL;
        gravityUpdateFrequency = SensorManager.SENSOR_DELAY_NORMAL;
        orientationSensorUpdateFrequency = SensorManager.SENSOR_DELAY_NORMAL;
    }

    /**
     * Sensor callbacks read m_listener on each event, so a replacement takes effect at once.
     * Location updates stay with the listener captured by startLocationServices until
     * stopListening.
     */
    public void setListener(PSKSensorManagerListener sensorManagerListener) {
        m_listener = sensorManagerListener;
    }

    public int getGravityUpdateFrequency() {
        return gravityUpdateFrequency;
    }

    /**
     * Set update frequency of the gravity sensor
     */
    public void setGravityUpdateFrequency(int gravityUpdateFrequency) {
        this.gravityUpdateFrequency = gravityUpdateFrequency;
    }

    public int getM_accellerometerUpdateFrequency() {
        return m_accellerometerUpdateFrequency;
    }

    /**
     * set the update frequency of the accelerometer
     */
    public void setM_accellerometerUpdateFrequency(int m_accellerometerUpdateFrequency) {
        this.m_accellerometerUpdateFrequency = m_accellerometerUpdateFrequency;
    }

    public int getRotationVectorUpdateFrequency() {
        return rotationVectorUpdateFrequency;
    }

    /**
     * Set the update frequency of the rotationvector
     */
    public void setRotationVectorUpdateFrequency(int rotationVectorUpdateFrequency) {
        this.rotationVectorUpdateFrequency = rotationVectorUpdateFrequency;
    }

    public int getGyroscopeUpdateFrequency() {
        return gyroscopeUpdateFrequency;
    }

    /**
     * Set gyroscope update frequency
     */
    public void setGyroscopeUpdateFrequency(int gyroscopeUpdateFrequency) {
        this.gyroscopeUpdateFrequency = gyroscopeUpdateFrequency;
    }

    public int getOrientationSensorUpdateFrequency() {
        return orientationSensorUpdateFrequency;
    }

    /**
     * Set orientation sensor update frequency
     */
    public void setOrientationSensorUpdateFrequency(int orientationSensorUpdateFrequency) {
        this.orientationSensorUpdateFrequency = orientationSensorUpdateFrequency;
    }

    /**
     * Use this method for setting the should update methods for every sensor
     */
    public void setShouldUpdateAllSensors(boolean shouldUpdate) {
        // The location flag is included, so a later startListening also starts location updates
        // when GPS is present.
        Log.wtf(TAG, "Setting all Sensors to " + shouldUpdate);
        setShouldUpdateAccellerometer(shouldUpdate);
        setShouldUpdateGravity(shouldUpdate);
        setShouldUpdateGyroscope(shouldUpdate);
        setShouldUpdateOrientationSensor(shouldUpdate);
        setShouldUpdateRotationVector(shouldUpdate);
        setShouldUpdateLocation(shouldUpdate);
    }

    public boolean isShouldUpdateAccellerometer() {
        return shouldUpdateAccellerometer;
    }

    public void setShouldUpdateAccellerometer(boolean shouldUpdateAccellerometer) {
        this.shouldUpdateAccellerometer = shouldUpdateAccellerometer;
    }

    public boolean isShouldUpdateGravity() {
        return shouldUpdateGravity;
    }

    public void setShouldUpdateGravity(boolean shouldUpdateGravity) {
        this.shouldUpdateGravity = shouldUpdateGravity;
    }

    public boolean isShouldUpdateGyroscope() {
        return shouldUpdateGyroscope;
    }

    public void setShouldUpdateGyroscope(boolean shouldUpdateGyroscope) {
        this.shouldUpdateGyroscope = shouldUpdateGyroscope;
    }

    public boolean isShouldUpdateOrientationSensor() {
        return shouldUpdateOrientationSensor;
    }

    public void setShouldUpdateOrientationSensor(boolean shouldUpdateOrientationSensor) {
        this.shouldUpdateOrientationSensor = shouldUpdateOrientationSensor;
    }

    public boolean isShouldUpdateRotationVector() {
        return shouldUpdateRotationVector;
    }

    public void setShouldUpdateRotationVector(boolean shouldUpdateRotationVector) {
        this.shouldUpdateRotationVector = shouldUpdateRotationVector;
    }

    public boolean isShouldUpdateLocation() {
        return shouldUpdateLocation;
    }

    public void setShouldUpdateLocation(boolean shouldUpdateLocation) {
        this.shouldUpdateLocation = shouldUpdateLocation;
    }

    /**
     * Fetch the shared instance of the sensormanager
     */
    public static PSKSensorManager getSharedSensorManager() {
        // Later calls return the existing instance unchanged. Any state configured on an instance
        // made directly with the constructor is not shared.
        if (sensorManagerSingleton == null) {
            Log.wtf(TAG, "Creating new Singleton");
            sensorManagerSingleton = new PSKSensorManager();
        }
        return sensorManagerSingleton;
    }

    /**
     * Fetch the deviceproperties
     */
    public PSKDeviceProperties getDeviceProperties() {
        return m_deviceProperties;
    }

    /**
     * Set all update frequencies to given value
     */
    public void setUpdateFrequencies(int sensorManagerFrequency) {
        // Covers only the five sensor delays; the location interval and distance are fixed inside
        // startLocationServices.
        setM_accellerometerUpdateFrequency(sensorManagerFrequency);
        setRotationVectorUpdateFrequency(sensorManagerFrequency);
        setGyroscopeUpdateFrequency(sensorManagerFrequency);
        setGravityUpdateFrequency(sensorManagerFrequency);
        setOrientationSensorUpdateFrequency(sensorManagerFrequency);
    }

    /**
     * Start listener of all sensors,
     * the sensor must be available and flagged with the should update method to be updated
     */
    public void startListening() {
        Log.wtf(TAG, "Start Listening.");
        // A sensor is registered only when the device reports it and its flag is set. For example,
        // with the gyroscope flag on but hasGyroscope false, nothing is registered for it.
        if (m_deviceProperties.hasAccelerometer() && shouldUpdateAccellerometer) {
            Log.wtf(TAG, "Registering Accellerometer.");
            m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), m_accellerometerUpdateFrequency);
        }
        if (m_deviceProperties.hasGravitySensor() && shouldUpdateGravity) {
            Log.wtf(TAG, "Registering Gravity.");
            m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), gravityUpdateFrequency);
        }
        if (m_deviceProperties.hasGyroscope() && shouldUpdateGyroscope) {
            Log.wtf(TAG, "Registering Gyroscope.");
            m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), gyroscopeUpdateFrequency);
        }
        // The orientation sensor is gated on hasCompass rather than a dedicated orientation check.
        if (m_deviceProperties.hasCompass() && shouldUpdateOrientationSensor) {
            Log.wtf(TAG, "Registering Orientationsensor.");
            m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), orientationSensorUpdateFrequency);
        }
        // Only the flag gates the rotation vector; no device-property check is made, so the result
        // depends on getDefaultSensor alone.
        if (shouldUpdateRotationVector) {
            Log.wtf(TAG, "Registering RotationVector.");
            m_sensorManager.registerListener(m_sensorListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), rotationVectorUpdateFrequency);
        }
        if (m_deviceProperties.hasGpsSensor() && shouldUpdateLocation) {
            Log.wtf(TAG, "Registering GPS.");
            startLocationServices();
        }
    }

    /**
     * stop listening of all sensors
     */
    public void stopListening() {
        // Removes every sensor registration in one call, and then the location registration if one
        // is recorded.
        m_sensorManager.unregisterListener(m_sensorListener);
        stopLocationServices();
    }

    /**
     * m_listener is passed both as a GPS status listener and as a location listener, so the client
     * receives satellite status and position fixes through the same object.
     */
    private void startLocationServices() {
        Log.wtf(TAG, "Starting Location Service");
        LocationManager locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.addGpsStatusListener(m_listener);
            // Recorded right after the GPS status listener is added and before requesting updates.
            // If a request then throws, stopLocationServices can still remove what was already
            // added.
            m_locationListener = m_listener;
            // Minimum 100 ms between updates and 0.1 m of movement. The same listener gets fixes
            // from both the GPS and network providers, so callbacks from the two sources
            // interleave.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0.1f, m_listener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0.1f, m_listener);
        } catch (SecurityException e) {
            Log.wtf(TAG, "No permission granted for LocationManager.GPS_PROVIDER");
        } catch (Exception e) {
            Log.wtf(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Called from every stopListening, including when location was never started; then
     * m_locationListener is null and only the log line runs.
     */
    private void stopLocationServices() {
        Log.wtf(TAG, "Stopping Location Service");
        // Removes the listener that was registered, even after setListener(null).
        if (m_locationListener != null) {
            LocationManager locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeGpsStatusListener(m_locationListener);
            locationManager.removeUpdates(m_locationListener);
            // Clearing it keeps a repeated stopListening from touching LocationManager again, and
            // lets the next startLocationServices record the current listener.
            m_locationListener = null;
        }
    }
}
