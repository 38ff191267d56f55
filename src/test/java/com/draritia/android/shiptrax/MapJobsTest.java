/*
 * Drives the whole app through AppTestBase, which supplies the test server, granted permissions
 * and a fix at 51.0, 1.5. Each check reads the views, dialogs, markers, preferences or started
 * intents that start-up and the map leave behind. Touches are sent as MotionEvents straight to the
 * map fragment's touch view, and the main looper is advanced in 100 ms steps so timers and server
 * answers are delivered. Some tests preset shared preferences or the package name before start.
 * The pro test restores the process-wide name and AppConstants flags in a finally block.
 */
package com.draritia.android.shiptrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.android.shiptrax.customap.CustomMapFragment;
import com.draritia.android.shiptrax.entity.FavouriteEntity;
import com.draritia.android.shiptrax.entity.ShipEntity;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Database;
import com.draritia.android.shiptrax.utils.ImageManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the start-up and the live map, through MainActivity: start, tap a ship, long-press
 * for a favourite, the free ship-details limit, the rate prompt, the pro licence check, back key.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest extends AppTestBase {

	@Test
	public void startShowsShipsInTheVisibleBoundsWithLabelledIcons() throws Exception {
		// Reported before the activity is created, so any start-up check sees a device with a
		// camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		View splash = startApp().findViewById(R.id.customSplashId);
		assertEquals(View.GONE, splash.getVisibility());
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		waitFor("ships on the map", () -> !googleMap().getMarkers().isEmpty());
		// 100 is the sea area: every ship at the strait must have an id in the 100s.
		assertMarkersInView(100);

		// Centring on the 180th meridian at zoom 8 makes the visible bounds cross it. The wait
		// then needs exactly ships 301 and 302, one on each side.
		googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-17.5, 180), 8));
		waitFor("the Koro Sea ships either side of 180", () -> shipIds().equals("[301, 302]"));
		assertMarkersInView(300);

		// The location button must recentre the camera on the fix from AppTestBase, to within 1e-6
		// degrees.
		activity.findViewById(R.id.customLocationId).performClick();
		assertEquals(LAT, googleMap().getCameraPosition().target.latitude, 1e-6);
		assertEquals(LON, googleMap().getCameraPosition().target.longitude, 1e-6);

		shadowOf(activity).clickMenuItem(android.R.id.home);
		ListView drawer = activity.findViewById(R.id.left_drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		int shown = 0;
		// Counts only rows built as VISIBLE, so rows the adapter hides do not count toward the
		// six.
		for (int i = 0; i < drawer.getCount(); i++)
			shown += drawer.getAdapter().getView(i, null, drawer).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(6, shown);
	}

	@Test
	public void tapOnAShipDrawsItsTrackAndFillsThePanelWithPhoto() throws Exception {
		startAppWithShips();
		// Returns the ship before the tap, so the panel text can be checked against its name.
		ShipEntity ship = tapTopShip();
		waitFor("the track", () -> !googleMap().getPolylines().isEmpty());
		waitFor("the info panel", () -> activity.findViewById(R.id.shipInfoSlideId).getVisibility() == View.VISIBLE);
		// The panel text begins with the tapped ship's name followed by an opening parenthesis.
		assertTrue(text(R.id.idBallonNameCallSign).startsWith(ship.getSNAM() + " ("));
		waitFor("the photo", () -> activity.findViewById(R.id.idBallonImageContrainer).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) activity.findViewById(R.id.idBallonAircraftImage)).getDrawable());
	}

	@Test
	public void longPressSavesANamedFavourite() {
		startApp();
		View touch = touchView();
		float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
		// Taken before the touch, from the same pixel, so it can be compared with the saved point.
		LatLng pressed = googleMap().getProjection().fromScreenLocation(new Point((int) x, (int) y));
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Holds past the long-press timeout with a 200 ms margin on the app's clock, so the long
		// press fires before UP.
		runFor(ViewConfiguration.getLongPressTimeout() + 200);
		touch(MotionEvent.ACTION_UP, x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText("Pier view");
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// Reads the app's own database directly, closing it after the load.
		Database db = new Database(activity);
		List<FavouriteEntity> saved = db.loadFavourites();
		db.close();
		assertEquals(1, saved.size());
		assertEquals("Pier view", saved.get(0).getName());
		// A tolerance of 0.01 degrees absorbs the float-to-int rounding of the pressed pixel.
		assertEquals(pressed.latitude, saved.get(0).getPoint().latitude, 0.01);
		assertEquals(pressed.longitude, saved.get(0).getPoint().longitude, 0.01);
	}

	@Test
	public void spentShipDetailsShowTheUpgradePopupAndNoInfo() {
		// Stores 20 uses under the free-use key before start, and the test expects this to count
		// as spent. commit writes synchronously, before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Draritia_Free_Uses", Context.MODE_PRIVATE)
				.edit().putInt("FLIGHT_DETAILS", 20).commit();
		startAppWithShips();
		tapTopShip();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// The track is still drawn while the details are refused.
		waitFor("the track", () -> !googleMap().getPolylines().isEmpty());
		// Three seconds gives the panel time to slide in, so staying INVISIBLE means it was
		// withheld.
		runFor(3000);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.shipInfoSlideId).getVisibility());
		assertEquals("", text(R.id.idBallonNameCallSign));

		// The popup's image opens the pro package's store page and dismisses the popup.
		popup.findViewById(R.id.popupImageId).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.draritia.android.shiptrax.pro", store.getDataString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void rateTheAppIsAskedAfterSevenLaunchesOverThreeDays() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("Draritia_App_Rater",
				Context.MODE_PRIVATE);
		// 6 stored launches plus this one makes 7, and a first launch 4 days back (4 × 86400000
		// ms) is over three days.
		rater.edit().putLong("launch_count", 6).putLong("date_first_launch", System.currentTimeMillis() - 4 * 86400000L)
				.commit();
		startApp();
		runFor(1000);
		assertEquals(7, rater.getLong("launch_count", 0));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		click(rate, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.draritia.android.shiptrax.free", store.getDataString());
	}

	@Test
	public void proBuildWithoutLicenceShowsRefusalAndFinishes() {
		// The package name is shared application state, so it is saved here and put back in
		// finally.
		String name = RuntimeEnvironment.getApplication().getApplicationInfo().packageName;
		RuntimeEnvironment.getApplication().getApplicationInfo().packageName = "com.draritia.android.shiptrax.pro";
		try {
			// Built directly rather than through startApp, so no splash wait: the test waits only
			// for the refusal dialog.
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor("the licence answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.app_not_available), shadowOf(refused).getMessage().toString());
			// The activity keeps running until the refusal is confirmed.
			assertFalse(activity.isFinishing());
			click(refused, AlertDialog.BUTTON_POSITIVE);
			assertTrue(activity.isFinishing());
		} finally {
			RuntimeEnvironment.getApplication().getApplicationInfo().packageName = name;
			// AppConstants fields live for the whole JVM, so they are reset to the free values and
			// later tests do not run as pro.
			AppConstants.isPRO = false;
			AppConstants.isFREE = true;
		}
	}

	@Test
	public void backAsksToQuitOnTheMapAndReturnsToItElsewhere() {
		startApp();
		// Drawer row 5 opens a screen that replaces the map; ScreensTest reads it as the About
		// screen.
		tapDrawer(5);
		assertEquals(View.GONE, activity.findViewById(R.id.content_frame_map).getVisibility());
		// From another screen, back returns to the map with no dialog.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame_map).getVisibility());
		assertEquals("Map", activity.getActionBar().getTitle());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Back on the map asks before quitting, and confirming finishes the activity.
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to quit the app?", shadowOf(quit).getMessage().toString());
		click(quit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/** Every marker lies in the visible bounds and is a ship of that sea area with a label under its icon. */
	private void assertMarkersInView(int area) throws Exception {
		LatLngBounds bounds = googleMap().getProjection().getVisibleRegion().latLngBounds;
		for (Marker marker : googleMap().getMarkers()) {
			ShipEntity ship = mapScreen().findShipByMarker(marker);
			assertTrue(bounds.contains(marker.getPosition()));
			// Integer division drops the last two digits: id 302 gives 300.
			assertEquals(area, ship.getUniqueId() / 100 * 100);
			// The icon built with the fourth argument false is the base, and the marker's bitmap
			// must be more than 5 pixels taller to show it carries a label.
			Bitmap plain = ImageManager.getImage(ship.getSCGTDEC(), ship.getSST(), ship.getSTHD(), false, ship.isNOAA()).getBitmap();
			// The marker's bitmap is read by reflection through its private fields "icon" and
			// "bitmap".
			assertTrue(((Bitmap) field(field(marker, "icon"), "bitmap")).getHeight() > plain.getHeight() + 5);
		}
	}

	private String shipIds() {
		// A TreeSet sorts and removes duplicates, so the string compare does not depend on marker
		// order, as in "[301, 302]".
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Marker marker : googleMap().getMarkers())
			ids.add(mapScreen().findShipByMarker(marker).getUniqueId());
		return ids.toString();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Taps the topmost marker (the last one added) and answers its ship. */
	private ShipEntity tapTopShip() {
		List<Marker> markers = googleMap().getMarkers();
		// Tapping at the top marker's screen point avoids a marker beneath it where icons overlap.
		Marker marker = markers.get(markers.size() - 1);
		ShipEntity ship = mapScreen().findShipByMarker(marker);
		Point p = googleMap().getProjection().toScreenLocation(marker.getPosition());
		// DOWN and UP with no clock advance between them make a tap, not a long press.
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		return ship;
	}

	private View touchView() {
		return ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapX)).mTouchView;
	}

	/**
	 * Kept between calls so UP carries the same downTime as its DOWN, as a single gesture needs.
	 */
	private long downTime;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		touchView().dispatchTouchEvent(event);
		// Returns the pooled event once it has been dispatched.
		event.recycle();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the click handling posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
