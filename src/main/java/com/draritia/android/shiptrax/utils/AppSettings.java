/*
 * Wraps the app's default SharedPreferences: the constructor copies stored settings into
 * AppConstants' static fields, and the instance methods read and write login details, the last map
 * position and zoom, and the marker timeout. List-style settings are stored as strings and parsed
 * to int by getIntPref, while flags, floats and the radius use the typed getters. Construct it
 * before relying on AppConstants preference fields; every setter commits synchronously.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class AppSettings {
	
	private SharedPreferences prefs;
	
	public static final String PREF_LOGIN_EMAIL 			= "pref_login_email";
	public static final String PREF_LOGIN_PASSWORD 			= "pref_login_password";
	public static final String PREF_SAVE_PASSWORD 			= "pref_save_login_password";
	
	public static final String PREF_MAP_TYPE 				= "pref_google_map_type";
	public static final String PREF_MAP_LOCATION 			= "pref_allow_location";
	public static final String PREF_ALLOW_ANIMATION 		= "pref_allow_animation";
	public static final String PREF_SHIP_TITLE 			= "pref_allow_aircraft_lable";
	
	public static final String PREF_FLIGHT_DESIGNATOR = "pref_google_flight_designator";
	public static final String PREF_PREVENT_SLEEP 		= "pref_prevent_sleep";
	public static final String PREF_DETAILED_ICONS 		= "pref_detailed_aircraft_icons";
	
	public static final String PREF_TIME_ZONE 				= "pref_time_zone";	
	
	public static final String PREF_UNITS_ALTITUDE 			= "pref_units_altitude";
	public static final String PREF_UNITS_DISTANCE 			= "pref_units_distance";
	public static final String PREF_UNITS_SPEED 			= "pref_units_speed";
	
	public static final String PREF_DATA_UPDATE_PERIOD 		= "pref_data_update_period"; 
	
	public static final String PREF_RUN_CHECKPOINT			= "pref_run_checkpoint_ver";

	public static final String PREF_INFO_APP_VERSION = "pref_info_app_version";
	public static final String PREF_INFO_MAPSDK_VERSION = "pref_info_mapsdk_version";
	
	private static final String PREF_LAST_LAT = "DRARITIA_PREFS_LAST_LAT1";
	private static final String PREF_LAST_LON = "DRARITIA_PREFS_LAST_LON1"; 
	private static final String PREF_LAST_ZOOM = "DRARITIA_PREFS_LAST_ZOOM1";
	private static final String PREF_NEARBY_RADIUS = "DRARITIA_PREFS_NEARBY_RADIUS";
	
	private static final String PREF_TIMEOUT_TO_REMOVE_MARKER = "DRARITIA_TIMEOUT_TO_REMOVE_MARKER";	
	
	public static final String PREF_LOGIN_DIALOG = "pref_login_dialog";
	public static final String PREF_ICON_SCALE = "pref_icon_scale";	
	
	/**
	 * Each read uses the current AppConstants value as its default, so a missing key leaves the
	 * compiled-in default in place.
	 */
	public AppSettings(Context context) { 
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);	
    	
		AppConstants.NEARBY_RADIUS = prefs.getInt(PREF_NEARBY_RADIUS, AppConstants.NEARBY_RADIUS);
		AppConstants.TIMEOUT_TO_REMOVE_MARKER = getTimeoutToRemoveMarker();

		AppConstants.ALLOW_ANIMATION = getBoolPref(PREF_ALLOW_ANIMATION, AppConstants.ALLOW_ANIMATION);
		AppConstants.ALLOW_LOCATION = getBoolPref(PREF_MAP_LOCATION, AppConstants.ALLOW_LOCATION);
		AppConstants.ALLOW_SHIP_TITLE = getBoolPref(PREF_SHIP_TITLE, AppConstants.ALLOW_SHIP_TITLE);
		
		AppConstants.MAP_TYPE_INDEX = getIntPref(PREF_MAP_TYPE, AppConstants.MAP_TYPE_INDEX);
		AppConstants.TIME_ZONE_INDEX =  getIntPref(PREF_TIME_ZONE, AppConstants.TIME_ZONE_INDEX);
		
		// Stored as a string; with nothing stored the default of 30 is kept.
		AppConstants.DATA_REQUEST_TIMEOUT = getIntPref(PREF_DATA_UPDATE_PERIOD, AppConstants.DATA_REQUEST_TIMEOUT);
		
		AppConstants.TRAN_ALTITUDE = getIntPref(PREF_UNITS_ALTITUDE, AppConstants.TRAN_ALTITUDE);
		AppConstants.TRAN_DISTANCE = getIntPref(PREF_UNITS_DISTANCE, AppConstants.TRAN_DISTANCE);
		AppConstants.TRAN_SPEED = getIntPref(PREF_UNITS_SPEED, AppConstants.TRAN_SPEED);
		AppConstants.FLIGHT_DESIGNATOR = getStringPref(PREF_FLIGHT_DESIGNATOR, AppConstants.FLIGHT_DESIGNATOR);
		
		AppConstants.ALLOW_PREVENT_SLEEP = getBoolPref(PREF_PREVENT_SLEEP, AppConstants.ALLOW_PREVENT_SLEEP);
		AppConstants.ALLOW_DETAILED_ICONS = getBoolPref(PREF_DETAILED_ICONS, AppConstants.ALLOW_DETAILED_ICONS);
		
		// 0 means no checkpoint has been stored yet.
		int runCheckPoint = prefs.getInt(PREF_RUN_CHECKPOINT, 0);
		
        // Runs only when the stored checkpoint differs from AppConstants.RUN_CHECKPOINT, then
        // stores the current checkpoint so the block does not repeat. Example: a first run at
        // density 2.0 reads 0, sets IMAGE_SCALE to 1.0 and writes 1; at density 3.0 the scale
        // stays 1.8.
        if (runCheckPoint != AppConstants.RUN_CHECKPOINT) {	        	
        	switch (runCheckPoint) {
			case 0:
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				if (metrics.density < 3.0f) {
					AppConstants.IMAGE_SCALE = 1.0f;
				}
			default:
				break;
			}
    		setIntPref(PREF_RUN_CHECKPOINT, AppConstants.RUN_CHECKPOINT);       		        		
        }
		
		// Last step, so a stored icon scale wins over the density-based value; with none stored
		// the value from above is kept, which on runs after the first is the 1.8 default.
		AppConstants.IMAGE_SCALE = getFloatPref(PREF_ICON_SCALE, AppConstants.IMAGE_SCALE);
    }
	
	/**
	 * Writes all three entries in one editor and commits synchronously; remember is unboxed into
	 * putBoolean, so it must not be null.
	 */
	public void setLoginDetails(String login, String pass, Boolean remember) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_LOGIN_EMAIL, login);
		editor.putString(PREF_LOGIN_PASSWORD, pass);
		editor.putBoolean(PREF_SAVE_PASSWORD, remember);
		editor.commit();		
	}	
	
	public void setLoginPassword(String pass) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_LOGIN_PASSWORD, pass);
		editor.commit();
	}
	
	/**
	 * Convenience form that stores remember as false.
	 */
	public void setLoginDetails(String login, String pass) {
		setLoginDetails(login, pass, false);
	}
	
	/**
	 * Returns null when no login has been saved; the same holds for getLoginPassword.
	 */
	public String getLoginEmail() {
		return prefs.getString(PREF_LOGIN_EMAIL, null);
	}
	
	public String getLoginPassword() {
		return prefs.getString(PREF_LOGIN_PASSWORD, null);
	}
	
	public Boolean isSavePassword() {
		return prefs.getBoolean(PREF_SAVE_PASSWORD, false);
	}
	

	/**
	 * The Float arguments are unboxed into the editor, so none may be null; getMapLat, getMapLon
	 * and getMapZoom read the same keys back.
	 */
	public void setMapPositionZoom(Float lat, Float lon, Float zoom) {
		Logger.debug("RB24",  "Saving prefs " + lat + ":" + lon + ":" + zoom);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putFloat(PREF_LAST_LAT, lat);
    	editor.putFloat(PREF_LAST_LON, lon);
    	editor.putFloat(PREF_LAST_ZOOM, zoom);
    	editor.commit();	
    }
    
    /**
     * Returns 0 for both coordinates when no position has been saved.
     */
    public Float getMapLat() {
        return prefs.getFloat(PREF_LAST_LAT, 0);
    }
    
    public Float getMapLon() {
        return prefs.getFloat(PREF_LAST_LON, 0);
    }
    
    /**
     * Returns zoom 7 when none has been saved.
     */
    public Float getMapZoom() {
        return prefs.getFloat(PREF_LAST_ZOOM, 7);
    }   
    
	/**
	 * Falls back to the current AppConstants value, which the constructor assigns back, so an
	 * unset key keeps the 2-minute default.
	 */
	public Integer getTimeoutToRemoveMarker() {
		return prefs.getInt(PREF_TIMEOUT_TO_REMOVE_MARKER, AppConstants.TIMEOUT_TO_REMOVE_MARKER);       
    }
	
	/**
	 * Static, so it needs no instance; it persists whatever AppConstants.NEARBY_RADIUS currently
	 * holds, so callers set that field first. The constructor reads it back under the same key.
	 */
	public static void saveNearbyRadius(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	editor.putInt(PREF_NEARBY_RADIUS, AppConstants.NEARBY_RADIUS);
    	editor.commit();	
	}
	
	/**
	 * Commits first, then updates AppConstants so code that is already running sees the new
	 * timeout without constructing a new AppSettings.
	 */
	public void setTimeoutToRemoveMarker(Integer timeoutToRemoveMarker) {
		Logger.debug("RB24",  "Saving prefs " + PREF_TIMEOUT_TO_REMOVE_MARKER + ":" + timeoutToRemoveMarker);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_TIMEOUT_TO_REMOVE_MARKER, timeoutToRemoveMarker);
    	editor.commit();
    	
    	AppConstants.TIMEOUT_TO_REMOVE_MARKER = timeoutToRemoveMarker;
	}
	
	//------------------- Private ---------------------------------------------
	
	
	private boolean getBoolPref(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
	private String getStringPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}	
		
	private void setIntPref(String key, Integer value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Reads a string value and parses it as a base-10 int, e.g. "2" gives 2; null or empty returns
	 * defValue. A non-numeric string makes Integer.parseInt throw NumberFormatException, and a key
	 * stored as a non-string type makes getString throw ClassCastException.
	 */
	private Integer getIntPref(String key, Integer defValue) {
		Integer res = defValue;
		
		String value = prefs.getString(key, null);
		if (!StringUtils.isEmpty(value)) {
			res = Integer.parseInt(value);
		}
		return res;
	}
	/**
	 * Uses the typed float getter, unlike getIntPref.
	 */
	private Float getFloatPref(String key, Float defValue) {
		return prefs.getFloat(key, defValue);
	}	
}
