/*
 * Shows the preference screen, copies each changed shared preference into a static AppConstants
 * field and tells the IPreferenceListener so the rest of the app can react. Summaries are built
 * from those AppConstants values, not read back from storage. The change listener is registered in
 * onResume and removed in onPause, so changes that happen while paused are not copied. When
 * AppConstants.isFREE is set, a fixed set of options is made non-persistent and every attempt to
 * change one is rejected and reported through onOptionChangedFree.
 */
package com.draritia.android.shiptrax;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.draritia.android.shiptrax.interfaces.IOnDialogClosed;
import com.draritia.android.shiptrax.interfaces.IPreferenceListener;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.AppSettings;
import com.draritia.android.shiptrax.utils.Logger;

/**
 * Settings Frame
 * 
 */
public class SettingsFrame extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Receives change notifications; it is set only by the constructor that takes a listener.
	 */
	private IPreferenceListener listener;

	public SettingsFrame() {
	}

	public SettingsFrame(IPreferenceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("SET", "Settings onCreate");
		addPreferencesFromResource(R.layout.fragment_preferences);
		// The account entry opens the log in / sign up dialog; its summary shows the account type.
		findPreference(AppSettings.PREF_LOGIN_DIALOG).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new LogonSignupDialog(getActivity(), new IOnDialogClosed() {
					@Override
					public void onDialogClosed() {
						// The summary is refreshed after the dialog closes because the dialog may
						// have changed the account type it shows.
						setSummaryPreference(AppSettings.PREF_LOGIN_DIALOG);
					}
				}).showLoginDialog();
				// Returning true marks the click as handled.
				return true;
			}
		});
		Logger.debug("SET", "Settings onCreate - done");
	}

	/**
	 * Make the given options non-persistent and reject any change to them
	 */
	private void doDisable(String values[]) {
		// Each key must name a preference on this screen, because findPreference is dereferenced
		// directly.
		for (String value : values) {
			this.findPreference(value).setPersistent(false);
			this.findPreference(value).setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							listener.onOptionChangedFree();
							// Returning false makes the framework discard the new value, so the
							// option keeps its current state.
							return false;
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("SET", "SettingsFrame onResume");

		// Summaries are filled before the free-build check, so locked options still show their
		// current values.
		this.setSummaryPreference("pref_allow_aircraft_lable");
		this.setSummaryPreference("pref_google_map_type");
		this.setSummaryPreference("pref_data_update_period");
		this.setSummaryPreference("pref_units_altitude");
		this.setSummaryPreference("pref_units_speed");
		this.setSummaryPreference("pref_units_distance");
		this.setSummaryPreference("pref_info_app_version");
		this.setSummaryPreference("pref_info_mapsdk_version");
		this.setSummaryPreference("pref_icon_scale");
		this.setSummaryPreference(AppSettings.PREF_LOGIN_DIALOG);

		// This runs on every resume; setOnPreferenceChangeListener replaces any listener attached
		// on an earlier resume.
		if (AppConstants.isFREE) {
			String values[] = { "pref_allow_animation", "pref_allow_location",
					"pref_allow_aircraft_lable", "pref_google_map_type",
					"pref_data_update_period", "pref_units_altitude",
					"pref_units_distance", "pref_units_speed",
					"pref_icon_scale", "pref_prevent_sleep",
					"pref_detailed_aircraft_icons" };
			doDisable(values);
		}

		Logger.debug("SET", "SettingsFrame register listener");
		// Paired with the unregister in onPause; changes are mirrored into AppConstants only
		// between these two calls.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Sets the summary for the given key from AppConstants; a key with no matching branch leaves
	 * its summary unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void setSummaryPreference(String key) {

		Preference pref = this.findPreference(key);
		if (key.equals(AppSettings.PREF_LOGIN_DIALOG)) {
			pref.setSummary(AppConstants.USER_ACCOUNT_TYPE.getValue());
		}
		if (key.equals("pref_google_map_type")) {

			String values[] = getResources().getStringArray(
					R.array.map_type_array);
			// MAP_TYPE_INDEX is 1-based: the stored default "1" selects the first array entry, at
			// index 0.
			pref.setSummary(values[AppConstants.MAP_TYPE_INDEX - 1]);
		}
		if (key.equals("pref_data_update_period")) {
			pref.setSummary(AppConstants.DATA_REQUEST_TIMEOUT + " secs");
		}
		if (key.equals("pref_units_altitude")) {

			String values[] = getResources().getStringArray(
					R.array.altitude_units_array);
			// The unit indices are 0-based and index the resource arrays directly.
			pref.setSummary(values[AppConstants.TRAN_ALTITUDE]);
		}
		if (key.equals("pref_units_distance")) {

			String values[] = getResources().getStringArray(
					R.array.distance_units_array);
			pref.setSummary(values[AppConstants.TRAN_DISTANCE]);
		}
		if (key.equals("pref_units_speed")) {

			String values[] = getResources().getStringArray(
					R.array.speed_units_array);
			pref.setSummary(values[AppConstants.TRAN_SPEED]);
		}
		if (key.equals("pref_icon_scale")) {

			// For example, an IMAGE_SCALE of 1.25 gives "Current scale: 125%"; the int cast
			// truncates, so 0.333 shows 33%.
			pref.setSummary("Current scale: "
					+ (int) (AppConstants.IMAGE_SCALE * 100f) + "%");
		}
		if (key.equals("pref_info_app_version")) {
			String version = "N/A";
			try {
				// If the package lookup fails, the summary stays "N/A".
				PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
				version = pInfo.versionName;
				
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			pref.setSummary(version);
		}
		if (key.equals("pref_info_mapsdk_version")) {
			String version = "N/A";
			try {
				// Looks up the installed Google Play services package to report its version name.
				PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
				version = pInfo.versionName;
				
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			pref.setSummary(version);
		}
	}

	@Override
	public void onPause() {
		Logger.debug("SET", "SettingsFrame unregister listener");
		SharedPreferences sphSettings = getPreferenceManager()
				.getSharedPreferences();
		// Unregistered before super.onPause so no change callback reaches this fragment after it
		// pauses.
		sphSettings.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Each key is checked separately; a matching branch updates its static value first and
		// then notifies the listener, so listeners read the new value.
		if (key.equals("pref_allow_animation")) {
			AppConstants.ALLOW_ANIMATION = sharedPreferences.getBoolean(key,
					true);

		}
		if (key.equals("pref_allow_location")) {
			AppConstants.ALLOW_LOCATION = sharedPreferences.getBoolean(key,
					true);
			listener.onLocationRequestChange();
		}
		if (key.equals("pref_allow_aircraft_lable")) {
			AppConstants.ALLOW_SHIP_TITLE = sharedPreferences.getBoolean(key,
					true);
			listener.onTitleImageChange();
		}
		if (key.equals("pref_icon_scale")) {
			AppConstants.IMAGE_SCALE = sharedPreferences.getFloat(key,
					AppConstants.IMAGE_SCALE);
			setSummaryPreference("pref_icon_scale");
			listener.onImageScaleChange();
		}
		if (key.equals("pref_google_map_type")) {
			// List preferences are stored as strings and parsed to int; a non-numeric value throws
			// NumberFormatException.
			AppConstants.MAP_TYPE_INDEX = Integer.parseInt(sharedPreferences
					.getString(key, "1"));
			setSummaryPreference("pref_google_map_type");
			listener.onMapTypeChange();
		}
		if (key.equals("pref_data_update_period")) {
			AppConstants.DATA_REQUEST_TIMEOUT = Integer
					.parseInt(sharedPreferences.getString(key,
							AppConstants.DATA_REQUEST_TIMEOUT.toString()));
			setSummaryPreference("pref_data_update_period");
			listener.onDataRequestPeriodChange();
		}
		if (key.equals("pref_units_altitude")
				|| key.equals("pref_units_distance")
				|| key.equals("pref_units_speed")) {

			// A change to any one unit key rereads all three, each defaulting to its current
			// value, so the three statics and their summaries stay in step.
			AppConstants.TRAN_ALTITUDE = Integer.parseInt(sharedPreferences
					.getString("pref_units_altitude",
							AppConstants.TRAN_ALTITUDE.toString()));
			AppConstants.TRAN_DISTANCE = Integer.parseInt(sharedPreferences
					.getString("pref_units_distance",
							AppConstants.TRAN_DISTANCE.toString()));
			AppConstants.TRAN_SPEED = Integer.parseInt(sharedPreferences
					.getString("pref_units_speed",
							AppConstants.TRAN_SPEED.toString()));

			setSummaryPreference("pref_units_altitude");
			setSummaryPreference("pref_units_speed");
			setSummaryPreference("pref_units_distance");
			listener.onUnitsMeasureChange();

		}
		if (key.equals("pref_prevent_sleep")) {
			AppConstants.ALLOW_PREVENT_SLEEP = sharedPreferences.getBoolean(
					key, AppConstants.ALLOW_PREVENT_SLEEP);
			listener.onDeviceSleepOptionChange();
		}
		if (key.equals("pref_detailed_aircraft_icons")) {
			AppConstants.ALLOW_DETAILED_ICONS = sharedPreferences.getBoolean(
					key, AppConstants.ALLOW_DETAILED_ICONS);
			// Detailed icons and ship labels both trigger onTitleImageChange, because both affect
			// how markers are drawn.
			listener.onTitleImageChange();
		}
	}
}
