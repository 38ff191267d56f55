package com.draritia.android.shiptrax;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.draritia.android.shiptrax.customap.CustomMapFragment;
import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import trackerstub.TrackerServer;

/**
 * Starts the app as its host does: the server stand-in as the app's HTTP proxy, the manifest's
 * permissions granted, a location fix in the Dover Strait (a sea area of the server's data), then
 * MainActivity; the main looper's clock is advanced while the server's real answers arrive.
 */
@RunWith(ProjectTestRunner.class)
public abstract class AppTestBase {

	protected static final double LAT = 51.0, LON = 1.5;

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected static TrackerServer server() {
		return ProjectTestRunner.server();
	}

	protected void giveLocation(double lat, double lon) {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Starts the app and waits until the splash is gone (signed in and the map loaded). */
	protected MainActivity startApp() {
		giveLocation(LAT, LON);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor("the splash to close", () -> activity.findViewById(R.id.customSplashId).getVisibility() == View.GONE);
		return activity;
	}

	/** Starts the app and waits for the first poll's ships on the map. */
	protected MainActivity startAppWithShips() {
		startApp();
		waitFor("ships on the map", () -> !googleMap().getMarkers().isEmpty());
		return activity;
	}

	protected void waitFor(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			step();
		}
	}

	/** Lets the app run for the given time of its clock. */
	protected void runFor(long millis) {
		for (long t = 0; t < millis; t += 100)
			step();
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected BasicMapActivity mapScreen() {
		return (BasicMapActivity) activity.getFragmentManager().findFragmentById(R.id.content_frame_map);
	}

	protected GoogleMap googleMap() {
		return ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapX)).getMap();
	}

	/** A tap on a row of the drawer. */
	protected void tapDrawer(int position) {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		shadowOf(drawer).performItemClick(position);
		step();
	}
}
