/*
 * Checks the number formatting, heading comparison, map bounds, destination points, free-use
 * counting and saved favourites. The tests share static state through AppConstants' unit indexes
 * and isFREE flag and through the default locale. restore() puts these back after each test so
 * that one test's settings never leak into the next.
 */
package com.draritia.android.shiptrax.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.draritia.android.shiptrax.ProjectTestRunner;
import com.draritia.android.shiptrax.entity.FavouriteEntity;
import com.draritia.android.shiptrax.utils.FreeHelper.FunctionEnum;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the start-up and map utilities: units, headings, bounds across the 180-degree
 * meridian, free uses, saved favourites.
 */
@RunWith(ProjectTestRunner.class)
public class UtilsRulesTest {

	/**
	 * Captured when JUnit creates the instance for each test, before the test changes the default
	 * locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		// These unit indexes are static, so without this reset the next test would see the last
		// loop value, 2.
		AppConstants.TRAN_SPEED = AppConstants.TRAN_DISTANCE = AppConstants.TRAN_ALTITUDE = 0;
		AppConstants.isFREE = true;
	}

	@Test
	public void unitsFollowTheChosenIndexes() {
		// The German locale uses a decimal comma, so the expected strings with a dot show that the
		// formatting does not follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		// Row index equals the unit index. Row 1: 10 kn × 1.852 = 18.52, shown as "18.5 km/h" with
		// unit or rounded to "19" without, and 180 m × 3.2808 ≈ 590.6, shown as "591 ft". Row 2:
		// 10 × 1.1508 ≈ 11.5 mph.
		String[][] expected = {
			{ "10.0 kn", "10.0 nm", "10", "180 m" },
			{ "18.5 km/h", "18.5 km", "19", "591 ft" },
			{ "11.5 mph", "11.5 mi", "12", "180 m" } };
		for (int unit = 0; unit < 3; unit++) {
			AppConstants.TRAN_SPEED = AppConstants.TRAN_DISTANCE = AppConstants.TRAN_ALTITUDE = unit;
			assertEquals(expected[unit][0], NumericUtils.formatSpd(10.0, true));
			assertEquals(expected[unit][1], NumericUtils.formatDist(10.0, true, true));
			assertEquals(expected[unit][2], NumericUtils.formatDist(10.0, false, false));
			// The altitude column of the third row is not asserted.
			if (unit < 2)
				assertEquals(expected[unit][3], NumericUtils.formatLen(180.0));
			assertEquals("", NumericUtils.formatSpd(null, true));
		}
		// Returns an Integer, 19 for 10.0, the same figure as the rounded unit-1 distance; null
		// input gives null.
		assertEquals(Integer.valueOf(19), NumericUtils.MILES_TO_KM(10.0));
		assertNull(NumericUtils.MILES_TO_KM(null));
	}

	@Test
	public void headingsCompareTheShorterWayRound() {
		// 359 and 3 differ by 4 degrees across north and count as equal, while 350 and 5 differ by
		// 15 and do not. With 100 versus 105 equal, the tolerance lies between 5 and 15 degrees.
		// One null is unequal, and two nulls are equal.
		assertTrue(NumericUtils.isEqualHeading(359.0, 3.0));
		assertTrue(NumericUtils.isEqualHeading(2.0, 358.0));
		assertTrue(NumericUtils.isEqualHeading(0.0, 360.0));
		assertTrue(NumericUtils.isEqualHeading(100.0, 105.0));
		assertFalse(NumericUtils.isEqualHeading(350.0, 5.0));
		assertFalse(NumericUtils.isEqualHeading(90.0, 270.0));
		assertFalse(NumericUtils.isEqualHeading(null, 5.0));
		assertTrue(NumericUtils.isEqualHeading(null, null));
	}

	@Test
	public void boundsAndDestinationsAcrossThe180Meridian() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapFragment fragment = new MapFragment();
		// The fragment is added with commitNow and the main looper is idled so the map exists
		// before getMap() is called.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = fragment.getMap();
		Locale.setDefault(Locale.GERMANY);

		// Centred on the 180 meridian, the box reads south,west,north,east. West stays positive
		// near 179 and east negative near -179, so west is greater than east here. Parsing with
		// parseDouble while the locale is German also proves the numbers use dots.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-17.5, 180), 8));
		String[] box = GeoUtils.getMapBoundary(map).split(",");
		assertEquals(4, box.length);
		double south = Double.parseDouble(box[0]), west = Double.parseDouble(box[1]);
		double north = Double.parseDouble(box[2]), east = Double.parseDouble(box[3]);
		assertTrue(south < -17.5 && north > -17.5);
		assertTrue(west > 178 && west < 179.85);
		assertTrue(east < -178 && east > -179.8);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.0, 1.5), 8));
		box = GeoUtils.getMapBoundary(map).split(",");
		assertTrue(Double.parseDouble(box[1]) < 1.5 && Double.parseDouble(box[3]) > 1.5);

		// 111.195 km is one degree of arc on a 6371 km sphere (2π·6371/360 ≈ 111.195). Going east
		// from 0,0 therefore lands at longitude 1, and going north from 51 lands at 52.
		LatLng east90 = GeoUtils.destinationPoint(new LatLng(0, 0), 90.0, 111.195);
		assertEquals(0, east90.latitude, 1e-6);
		assertEquals(1, east90.longitude, 1e-4);
		LatLng up = GeoUtils.destinationPoint(new LatLng(51.0, 1.5), 0.0, 111.195);
		assertEquals(52, up.latitude, 1e-4);
		assertEquals(1.5, up.longitude, 1e-9);
		// 22.239 km is about 0.2 degrees, so 179.9 + 0.2 = 180.1 wraps to -179.9.
		LatLng over = GeoUtils.destinationPoint(new LatLng(0, 179.9), 90.0, 22.239);
		assertEquals(-179.9, over.longitude, 1e-4);
		assertNull(GeoUtils.destinationPoint(new LatLng(0, 0), null, 1));
	}

	@Test
	public void freeUsesAreCountedPerFunctionKeptAndUnlimitedOutsideTheFreeBuild() {
		Context app = RuntimeEnvironment.getApplication();
		AppConstants.isFREE = true;
		FreeHelper.init(app);
		int allowed = 0;
		// Of 25 attempts only the first 20 are allowed. The saved count stays at 20, not 25, so
		// refused uses are not counted.
		for (int i = 0; i < 25; i++)
			allowed += FreeHelper.doUse(FunctionEnum.FLIGHT_DETAILS) ? 1 : 0;
		assertEquals(20, allowed);
		assertEquals(20, app.getSharedPreferences("Draritia_Free_Uses", Context.MODE_PRIVATE).getInt("FLIGHT_DETAILS", 0));
		assertFalse(FreeHelper.canUse(FunctionEnum.FLIGHT_DETAILS));
		assertTrue(FreeHelper.canUse(FunctionEnum.SEARCH));

		// A second init reads the saved counts back, so the limit persists. SEARCH keeps its own
		// count, separate from FLIGHT_DETAILS.
		FreeHelper.init(app);
		assertFalse(FreeHelper.canUse(FunctionEnum.FLIGHT_DETAILS));
		assertTrue(FreeHelper.doUse(FunctionEnum.SEARCH));

		// With isFREE false, both calls succeed even though FLIGHT_DETAILS has used up its free
		// count.
		AppConstants.isFREE = false;
		assertTrue(FreeHelper.doUse(FunctionEnum.FLIGHT_DETAILS));
		assertTrue(FreeHelper.canUse(FunctionEnum.FLIGHT_DETAILS));
	}

	@Test
	public void favouritesAreSavedLoadedAndDeleted() {
		Database db = new Database(RuntimeEnvironment.getApplication());
		db.insertProfile("Pier", 51.1, 1.4, 9f);
		db.insertProfile("Rock", 36.1, -5.3, 11.5f);
		// loadFavourites returns the rows in insertion order here, so index 1 is the second
		// profile inserted.
		List<FavouriteEntity> saved = db.loadFavourites();
		assertEquals(2, saved.size());
		FavouriteEntity rock = saved.get(1);
		assertEquals("Rock", rock.getName());
		assertEquals(36.1, rock.getPoint().latitude, 1e-9);
		assertEquals(-5.3, rock.getPoint().longitude, 1e-9);
		assertEquals(11.5f, rock.getZoom(), 1e-6);
		assertTrue(rock.isCanDelete());
		db.close();

		db.deleteProfile(saved.get(0).getId());
		saved = db.loadFavourites();
		assertEquals(1, saved.size());
		assertEquals("Rock", saved.get(0).getName());
		db.close();
	}
}
