/*
 * Runs the app in Robolectric at a chosen location for a chosen span of clock time, then reports
 * what it shows. The location is handed over before the activity is built and set up, and the
 * clock is then advanced with runFor. Afterwards it prints the action-bar title, every shown
 * non-empty text in the window's view tree and each map marker with its ship. Last, it renders the
 * decor view into a PNG file.
 */
package com.draritia.android.shiptrax;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritia.android.shiptrax.entity.ShipEntity;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Pstart): starts the app in its host, lets it run for -Dseconds of
 * clock time at the location -Dlat/-Dlon, then prints what it shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws IOException {
		// Missing -Dlat or -Dlon properties fall back to the base class's LAT and LON. A value
		// that is not a number makes parseDouble throw and fails the run before the app starts.
		giveLocation(Double.parseDouble(System.getProperty("lat", String.valueOf(LAT))),
				Double.parseDouble(System.getProperty("lon", String.valueOf(LON))));
		System.out.println("Tracker server stand-in at 127.0.0.1:" + server().getPort());
		// setup() drives the activity through create, start and resume and makes it visible before
		// any clock time passes.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Integer.getInteger reads -Dseconds and defaults to 30. For example, -Dseconds=45 runs
		// 45000 ms, and the 1000L factor keeps the product a long.
		runFor(Integer.getInteger("seconds", 30) * 1000L);

		System.out.println("Action bar: " + (activity.getActionBar().isShowing() ? activity.getActionBar().getTitle() : "(hidden)"));
		System.out.println("Texts on screen:");
		printTexts(activity.getWindow().getDecorView());
		System.out.println("Markers on the map:");
		for (Marker marker : googleMap().getMarkers()) {
			// A marker with no matching ship prints "?" in place of its name and status.
			ShipEntity ship = mapScreen().findShipByMarker(marker);
			System.out.println("  " + (ship == null ? "?" : ship.getSNAM() + " (" + ship.getSST() + ")") + " at " + marker.getPosition());
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
		// produce real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not shown prunes its whole subtree, because isShown() is also false for
		// all of its descendants.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
