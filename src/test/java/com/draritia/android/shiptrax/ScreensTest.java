/*
 * Opens each drawer and menu screen from a started app and checks what it shows and what it sends
 * or changes. The screens are favourites, search, nearby, share, feedback, settings with sign-up
 * and login, and about. Other tests cover recreation by the system and search answers fed straight
 * into the search frame. Rows are read by building each adapter row with getView, and the map
 * counts as current only when its frame is visible and content_frame is gone. Account state lives
 * in static fields, AppConstants.USER_ACCOUNT_TYPE and FavouritesAdapter's account list, so
 * resetAccount restores both after every test.
 */
package com.draritia.android.shiptrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.draritia.android.shiptrax.adapters.FavouritesAdapter;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.web.RequestTaskBase;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer and menu screens, reached as a user does, against the server stand-in. */
public class ScreensTest extends AppTestBase {

	/**
	 * Runs after each test, failed ones too, so a signed-in state cannot leak into the next.
	 */
	@After
	public void resetAccount() {
		AppConstants.USER_ACCOUNT_TYPE = AppConstants.AccountTypeEnum.AT_NOT_LINKED;
		resetAccountFavourites();
	}

	@Test
	public void favouritesListsRegionsAndSavedPlacesMovesTheMapAndDeletes() {
		startApp();
		// Adds a saved place through the activity rather than a long press, so the list has one
		// deletable row.
		activity.onAppendFavourite("Home Bay", new LatLng(50.5, 0.5), 7f);
		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		runFor(200);
		// The hint toast appears on this first opening; the next test checks that it stops.
		assertEquals(activity.getString(R.string.hint_favorite), ShadowToast.getTextOfLatestToast());
		ListView list = screenList();
		List<String> names = rowNames(list);
		// The five region rows come first and the saved place last.
		assertEquals(List.of("Africa", "Asia", "Europe", "North America", "South America"), names.subList(0, 5));
		assertEquals("Home Bay", names.get(names.size() - 1));
		// Region rows hide the delete icon (INVISIBLE), while the saved place shows it.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.imageTrashId).getVisibility());
		assertEquals(View.VISIBLE, row(list, names.size() - 1).findViewById(R.id.imageTrashId).getVisibility());

		row(list, 2).findViewById(R.id.favRowTextHolder).performClick();
		runFor(200);
		assertOnMap();
		// Row 2 is Europe: its text holder moves the camera to that region's stored point at zoom
		// 3.
		assertEquals(new LatLng(50.361, 12.2432), googleMap().getCameraPosition().target);
		assertEquals(3f, googleMap().getCameraPosition().zoom, 0.01);

		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		runFor(200);
		list = screenList();
		// The last row is the saved place, and its trash icon asks for confirmation first.
		row(list, list.getCount() - 1).findViewById(R.id.imageTrashId).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(200);
		// Once the deletion is confirmed, a fresh list no longer has the row.
		assertFalse(rowNames(screenList()).contains("Home Bay"));
	}

	@Test
	public void favouritesHintStopsAfterAFewOpenings() {
		startApp();
		List<Boolean> shown = new ArrayList<Boolean>();
		// Five open-and-back cycles; a toast counts as shown when shownToastCount has grown during
		// the cycle.
		for (int i = 0; i < 5; i++) {
			int toasts = ShadowToast.shownToastCount();
			shadowOf(activity).clickMenuItem(R.id.action_favorites);
			runFor(200);
			shown.add(ShadowToast.shownToastCount() > toasts);
			activity.onBackPressed();
			runFor(200);
		}
		// Only the first and fifth openings are checked, leaving the exact cutoff between them
		// free.
		assertTrue(shown.get(0));
		assertFalse(shown.get(4));
	}

	@Test
	public void searchListsMatchesAfterTwoSecondsAndATapSelectsTheShip() {
		startAppWithShips();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		runFor(200);
		// Not submitted, so only the text change starts the delayed search.
		searchView().setQuery("9hb", false);
		// 1800 ms is short of two seconds, so the list must still be empty; the wait below lets
		// the delay pass and the answer arrive.
		runFor(1800);
		ListView list = activity.findViewById(R.id.searchListId);
		assertEquals(0, list.getAdapter().getCount());
		waitFor("the search rows", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// text1 holds the ship name and text2 the second line.
		assertEquals("Blue Meridian", ((TextView) row(list, 0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("PIRAEUS", ((TextView) row(list, 0).findViewById(android.R.id.text2)).getText().toString());

		shadowOf(list).performItemClick(0);
		// Both the map being current and the ship's position being in view are needed before
		// selection is checked.
		waitFor("the map at the ship", () -> onMap() && inView(35.95, -5.75));
		waitFor("the ship selected", () -> selectedName().startsWith("Blue Meridian"));
	}

	@Test
	public void nearbyListsShipsNearestFirstAndATapSelectsOne() {
		startAppWithShips();
		tapDrawer(0);
		ListView list = activity.findViewById(R.id.nearbyListId);
		waitFor("the nearby rows", () -> list.getAdapter().getCount() > 0);
		// Seven ships lie near the fix at 51.0, 1.5.
		assertEquals(7, list.getAdapter().getCount());
		double last = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String distance = ((TextView) row(list, i).findViewById(R.id.nearbyDistance)).getText().toString();
			// In the default unit each row reads like "Distance: 2.4 nm". Stripping all but digits
			// and dots gives 2.4, and values must not decrease.
			assertTrue(distance, distance.matches("Distance: [0-9.]+ nm"));
			double d = Double.parseDouble(distance.replaceAll("[^0-9.]", ""));
			assertTrue(distance + " after " + last, d >= last);
			last = d;
		}
		View first = row(list, 0);
		// The first row must be the nearest ship.
		assertEquals("MCHS4", ((TextView) first.findViewById(R.id.nearbyCallsign)).getText().toString());
		first.performClick();
		waitFor("the ship selected", () -> onMap() && selectedName().startsWith("Channel Swift"));
	}

	@Test
	public void shareOffersTheNameAndStoreLink() {
		startApp();
		tapDrawer(2);
		// Share starts a chooser that wraps the actual share intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ship Tracker", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Ship Tracker https://play.google.com/store/apps/details?id=com.draritia.android.shiptrax.free",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackReachesTheServerAndReturnsToTheMap() {
		startApp();
		tapDrawer(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// nanoTime makes the comment unique, so this submission can be found among the server's
		// feedback, which earlier tests in the JVM may have filled.
		String comment = "Labels overlap " + System.nanoTime();
		((EditText) dialog.findViewById(R.id.feedbackNameId)).setText("Ann Lee");
		((EditText) dialog.findViewById(R.id.feedbackEmailId)).setText("ann@example.com");
		((EditText) dialog.findViewById(R.id.feedbackCommentId)).setText(comment);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the thanks", () -> activity.getString(R.string.thank_feedback).equals(ShadowToast.getTextOfLatestToast()));
		// orElseThrow fails the test if the server never received the comment.
		Map<String, String> sent = server().getFeedback().stream().filter(f -> comment.equals(f.get("feedback"))).findFirst()
				.orElseThrow();
		assertEquals("Ann Lee", sent.get("name"));
		assertEquals("ann@example.com", sent.get("email"));
		assertFalse(dialog.isShowing());
		assertOnMap();
	}

	@Test
	public void settingsShowSummariesAndTheFreeBuildKeepsLockedValues() {
		startApp();
		tapDrawer(4);
		runFor(200);
		PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// Each summary must show the default or locked value of a fresh install.
		assertEquals("Not linked", summary(settings, "pref_login_dialog"));
		assertEquals(activity.getResources().getStringArray(R.array.map_type_array)[0], summary(settings, "pref_google_map_type"));
		assertEquals("30 secs", summary(settings, "pref_data_update_period"));
		assertEquals("Metres", summary(settings, "pref_units_altitude"));
		assertEquals("Nautical miles", summary(settings, "pref_units_distance"));
		assertEquals("Knots", summary(settings, "pref_units_speed"));
		// A scale of 1.0 is shown as 100%.
		assertEquals("Current scale: 100%", summary(settings, "pref_icon_scale"));
		assertEquals("1.0", summary(settings, "pref_info_app_version"));

		ListPreference mapType = (ListPreference) settings.findPreference("pref_google_map_type");
		String before = mapType.getValue();
		// Picking item 2 in the free build brings up the upgrade popup, and the value and summary
		// stay as they were.
		mapType.performClick(settings.getPreferenceScreen());
		runFor(200);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		runFor(200);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull(popup.findViewById(R.id.popupImageId));
		assertTrue(popup.isShowing());
		assertEquals(before, mapType.getValue());
		assertEquals(activity.getResources().getStringArray(R.array.map_type_array)[0], summary(settings, "pref_google_map_type"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		startApp();
		tapDrawer(5);
		runFor(200);
		assertEquals("Ship Tracker\nVersion 1.0", ((TextView) activity.findViewById(R.id.aboutViewId)).getText().toString());
	}

	@Test
	public void signUpThenLogInShowsTheAccountTypeAndItsFavourites() {
		startApp();
		tapDrawer(4);
		runFor(200);
		PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// A unique address keeps this run's account apart from any the server already holds.
		String email = "skipper" + System.nanoTime() + "@example.com";

		AlertDialog login = openLogin(settings);
		// The neutral button swaps the login dialog for the create-account one.
		login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		runFor(200);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(login.isShowing());
		// Fills the email and password; the confirmation is then set to a different value to force
		// the mismatch error.
		fill(create, email, "tide-42");
		((EditText) create.findViewById(R.id.loginPasswordConfirmId)).setText("tide-43");
		// The mismatch error shows after 200 ms and the dialog stays open for the corrected
		// confirmation.
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(200);
		assertEquals("Password not match", errorText(create));
		((EditText) create.findViewById(R.id.loginPasswordConfirmId)).setText("tide-42");
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the account created", () -> !create.isShowing());
		// A new account shows as a free one.
		assertEquals("Free Account", summary(settings, "pref_login_dialog"));

		// Logging in to that account as on a fresh install.
		AppConstants.USER_ACCOUNT_TYPE = AppConstants.AccountTypeEnum.AT_NOT_LINKED;
		// Clears the account favourites too, so any that appear later must come from the login.
		resetAccountFavourites();
		login = openLogin(settings);
		fill(login, email, "wrong");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// login is reassigned, so the lambdas need this final copy.
		AlertDialog wrong = login;
		// The server rejects the wrong password, and its message shows while the dialog stays
		// open.
		waitFor("the server's error", () -> "Wrong e-mail or password".equals(errorText(wrong)));
		assertTrue(login.isShowing());
		fill(login, email, "tide-42");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the login", () -> !wrong.isShowing());
		assertEquals("Free Account", summary(settings, "pref_login_dialog"));

		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		runFor(200);
		List<String> names = rowNames(screenList());
		// The account's favourites follow the five regions, at positions 5 to 7.
		assertEquals(List.of("Dover Strait", "Strait of Gibraltar", "Koro Sea"), names.subList(5, 8));
		// Account favourites cannot be deleted here, so their trash icon is hidden.
		assertEquals(View.INVISIBLE, row(screenList(), 5).findViewById(R.id.imageTrashId).getVisibility());
	}

	@Test
	public void accountFavouritesWithoutAZoomAreLeftOut() throws JSONException {
		startApp();
		// The first entry has five values and the second six, ending in zoom 9; only the one with
		// the sixth value is listed.
		FavouritesAdapter.setAccountFavorites(new JSONArray("[[1,0,\"No Zoom\",51.1,1.4],[2,0,\"Pier\",51.1,1.4,9]]"));
		shadowOf(activity).clickMenuItem(R.id.action_favorites);
		runFor(200);
		List<String> names = rowNames(screenList());
		// Taking the sublist from 5 to the end skips the five regions.
		assertEquals(List.of("Pier"), names.subList(5, names.size()));
	}

	@Test
	public void screensRecreatedByTheSystemComeBackAsTheMap() {
		startApp();
		// Nearby, settings, about, favourites and search.
		Runnable[] screens = { () -> tapDrawer(0), () -> tapDrawer(4), () -> tapDrawer(5),
				() -> shadowOf(activity).clickMenuItem(R.id.action_favorites), () -> shadowOf(activity).clickMenuItem(R.id.action_search) };
		for (Runnable open : screens) {
			open.run();
			runFor(200);
			// Destroys and recreates the activity as the system does. Each screen must come back
			// as the map, with nothing in content_frame.
			controller.recreate();
			activity = controller.get();
			waitFor("the splash to close", () -> activity.findViewById(R.id.customSplashId).getVisibility() == View.GONE);
			assertTrue(onMap());
			assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.content_frame));
		}
	}

	@Test
	public void shortSearchTextClearsTheListWithoutARequest() {
		startApp();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		runFor(200);
		ListView list = activity.findViewById(R.id.searchListId);
		searchView().setQuery("224", false);
		// "224" gives three rows, so the list is filled before the short text is tried.
		waitFor("the search rows", () -> list.getAdapter().getCount() == 3);
		// "9h" would match ship 206, so rows after it would mean a request was sent.
		searchView().setQuery("9h", false);
		// Three seconds covers the two-second delay and a server answer.
		runFor(3000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void searchAnswersWithoutAPositionOrForAnUnknownShip() {
		startAppWithShips();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		runFor(200);
		SearchFrame search = (SearchFrame) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// The server's answer for an id it doesn't know.
		search.onComplete(RequestTaskBase.KEY_GET_SEARCH, "{\"error\":\"not found\"}");
		// An error answer shows the toast and stays on the search screen.
		assertEquals(activity.getString(R.string.unable_to_locate), ShadowToast.getTextOfLatestToast());
		assertFalse(onMap());

		// A position without the ship's flags moves the map and selects nothing.
		search.onComplete(RequestTaskBase.KEY_GET_SEARCH, "{\"latitude\":36.0,\"longitude\":-5.5,\"unique_ID\":203}");
		// A position without the ship's flags still moves the map.
		waitFor("the map at the position", () -> onMap() && inView(36.0, -5.5));
		// Latitude below 40 separates the Gibraltar ships from the first ships near 51.
		waitFor("ships at the position", () -> googleMap().getMarkers().stream().anyMatch(m -> m.getPosition().latitude < 40));
		// Three seconds gives any selection or track time to appear.
		runFor(3000);
		assertEquals("", selectedName());
		assertTrue(googleMap().getPolylines().isEmpty());

		// An unknown ship moves the map too, and nothing is selected while it is missing.
		search.onComplete(RequestTaskBase.KEY_GET_SEARCH, "{\"latitude\":51.0,\"longitude\":1.5,\"unique_ID\":999,\"SUSI\":\"1\"}");
		// Ship 999 carries SUSI but is unknown: the map moves, and nothing can be selected.
		waitFor("the map back in the strait", () -> inView(51.0, 1.5));
		// Five seconds gives several polls time to find the ship, which never appears.
		runFor(5000);
		assertEquals("", selectedName());
		assertTrue(googleMap().getPolylines().isEmpty());
	}

	private static void resetAccountFavourites() {
		try {
			// An empty array clears the account favourites; JSONException cannot occur with it but
			// must be handled.
			FavouritesAdapter.setAccountFavorites(new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private AlertDialog openLogin(PreferenceFragment settings) {
		settings.findPreference("pref_login_dialog").performClick(settings.getPreferenceScreen());
		runFor(200);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void fill(AlertDialog dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.loginEmailId)).setText(email);
		((EditText) dialog.findViewById(R.id.loginPasswordId)).setText(password);
	}

	private static String errorText(AlertDialog dialog) {
		TextView error = dialog.findViewById(R.id.loginErrorId);
		// The error counts only while visible, so a hidden error reads as "".
		return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
	}

	private SearchView searchView() {
		return activity.findViewById(R.id.searchSearchId);
	}

	private ListView screenList() {
		// The favourites screen's fragment view is itself the ListView.
		return (ListView) activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static View row(ListView list, int position) {
		// With a null convertView each row is built fresh, so rows off the screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.favNameId)).getText().toString());
		return names;
	}

	private static String summary(PreferenceFragment settings, String key) {
		// A null summary reads as "null" through valueOf.
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	private boolean onMap() {
		// Both frames are checked, because another screen may be visible in content_frame.
		return activity.findViewById(R.id.content_frame_map).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.content_frame).getVisibility() == View.GONE;
	}

	private void assertOnMap() {
		assertTrue(onMap());
		assertEquals("Map", String.valueOf(activity.getActionBar().getTitle()));
	}

	private boolean inView(double lat, double lon) {
		// The current visible bounds must contain the point.
		return googleMap().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(lat, lon));
	}

	/** The ship name shown in the info panel of the selected ship ("" when none). */
	private String selectedName() {
		View panel = activity.findViewById(R.id.shipInfoSlideId);
		TextView name = activity.findViewById(R.id.idBallonNameCallSign);
		// The name counts only while the panel is visible, because the text view can keep an old
		// name.
		return panel.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
	}
}
