package com.draritia.android.shiptrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevel.panicarkit.lib.PARARFragment;
import com.zenrevel.panicarkit.lib.PARController;
import com.zenrevel.panicsensorkit.PSKDeviceAttitude;
import com.zenrevel.panicsensorkit.PSKSensorManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * SkyView (drawer row 1): the nearby ships as labels over the camera view, placed by the device's
 * rotation-vector sensor.
 */
@Config(shadows = SkyViewTest.GpsStatusShadow.class)
public class SkyViewTest extends AppTestBase {

	/** On SDK 35 Robolectric's addGpsStatusListener throws; this one keeps the listener. */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return gpsStatusListeners.add(listener);
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			gpsStatusListeners.remove(listener);
		}
	}

	private SensorManager sensorManager;
	private Sensor rotationVector;
	private PARARFragment skyView;

	@Before
	public void resetSdk() {
		ReflectionHelpers.setStaticField(PSKSensorManager.class, "sensorManagerSingleton", null);
		ReflectionHelpers.setStaticField(PSKDeviceAttitude.class, "sharedAttitude", null);
		ReflectionHelpers.setStaticField(PARController.class, "instance", null);
	}

	@After
	public void stopSkyView() {
		resetSdk();
	}

	/** A device with a camera, a rotation-vector sensor and, if asked, a compass. */
	private void device(boolean compass) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		if (compass)
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager).addSensor(rotationVector);
	}

	/** Holds the device upright in portrait, its camera facing the compass bearing (degrees). */
	private void face(float bearing) {
		double half = -Math.toRadians(bearing) / 2, s = Math.sqrt(0.5);
		float c = (float) (Math.cos(half) * s), n = (float) (Math.sin(half) * s);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotationVector)
				.setValues(new float[] {c, n, n, c}).setTimestamp(System.nanoTime()).build());
		runFor(300);
	}

	private static Location at(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** The POI view over the camera view that names the ship, or null. */
	private View poiView(String name) {
		ViewGroup screen = activity.findViewById(R.id.ARScreenF);
		for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
			TextView title = screen.getChildAt(i).findViewById(R.id.idPoiObject);
			if (title != null && name.contentEquals(title.getText()))
				return screen.getChildAt(i);
		}
		return null;
	}

	private String title() {
		return activity.getActionBar().getTitle().toString();
	}

	@Test
	public void skyViewShowsNearbyShipsWhereTheyAre() {
		device(true);
		startApp();
		tapDrawer(1);
		skyView = (PARARFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("SkyView", title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame).getVisibility());

		// Every Dover Strait ship is within the nearby radius of the fix
		String[] dover = {"Morning Heron", "Cobalt Spirit", "Channel Swift", "Harbour Grace", "Silver Tern", "Quiet Harbour",
				"Northern Gale"};
		waitFor("the ships' POIs", () -> poiView("Northern Gale") != null);
		ViewGroup screen = activity.findViewById(R.id.ARScreenF);
		int pois = 0;
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i).findViewById(R.id.idPoiObject) != null)
				pois++;
		assertEquals(dover.length, pois);
		for (String name : dover)
			assertNotNull(name, poiView(name));

		// Northern Gale lies at anchor due north-northwest; the distance is the device's, in nm
		Location fix = at(LAT, LON), gale = at(51.22, 1.45);
		TextView distance = poiView("Northern Gale").findViewById(R.id.idPoiDist);
		assertEquals(String.format(Locale.US, "Distance: %.1f nm", fix.distanceTo(gale) / 1852), distance.getText().toString());

		// Facing it, it shows in the middle of the screen; Cobalt Spirit, to the south-west, does not
		face(fix.bearingTo(gale));
		View ahead = poiView("Northern Gale");
		assertEquals(View.VISIBLE, ahead.getVisibility());
		float x = ahead.getX() + ahead.getWidth() / 2f, y = ahead.getY() + ahead.getHeight() / 2f;
		assertEquals(screen.getWidth() / 2f, x, 2);
		assertEquals(screen.getHeight() / 2f, y, 2);
		assertEquals(View.INVISIBLE, poiView("Cobalt Spirit").getVisibility());

		// After a pause, turned about, it is behind
		controller.pause().resume();
		face(fix.bearingTo(gale) + 180);
		assertEquals(View.INVISIBLE, ahead.getVisibility());

		// Back to the map: the POIs, the radar timer and the location listeners are gone
		activity.onBackPressed();
		runFor(300);
		assertEquals("Map", title());
		assertNull(activity.findViewById(R.id.ARScreenF));
		assertTrue(PARController.getInstance().getPois().isEmpty());
		assertNull(ReflectionHelpers.getField(skyView, "arRadarViewTimer"));
		GpsStatusShadow gps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		assertTrue(gps.gpsStatusListeners.isEmpty());
	}

	@Test
	public void withoutCompassSkyViewDoesNotOpen() {
		device(false);
		startApp();
		tapDrawer(1);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("compass"));
		assertEquals("Map", title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame_map).getVisibility());
		assertNull(activity.findViewById(R.id.ARScreenF));
	}
}
