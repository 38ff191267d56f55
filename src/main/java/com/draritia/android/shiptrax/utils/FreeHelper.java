package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the uses of the limited functions in the free build. The counts are kept in their own
 * preferences file and never reset.
 */
public class FreeHelper {

	private static final String PREFERENCE_HOLDER = "Draritia_Free_Uses";

	public enum FunctionEnum {
		NEARBY_AIRCRAFT(10),
		SKY_VIEW(5),
		SEARCH(10),
		FLIGHT_DETAILS(20),
		DETAILED_ICONS(10);

		private int freeUses;

		FunctionEnum(int freeUses) {
			this.freeUses = freeUses;
		}
	}

	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFERENCE_HOLDER, Context.MODE_PRIVATE);
	}

	/**
	 * True while free uses of the function are left; does not count one.
	 */
	public static boolean canUse(FunctionEnum function) {
		if (!AppConstants.isFREE) {
			return true;
		}
		return prefs.getInt(function.name(), 0) < function.freeUses;
	}

	/**
	 * Counts one use; false, and nothing counted, once the free uses are spent.
	 */
	public static boolean doUse(FunctionEnum function) {
		if (!AppConstants.isFREE) {
			return true;
		}
		int used = prefs.getInt(function.name(), 0);
		if (used >= function.freeUses) {
			Logger.debug("FREE", function.name() + " free uses spent");
			return false;
		}
		prefs.edit().putInt(function.name(), used + 1).commit();
		Logger.debug("FREE", function.name() + " used " + (used + 1) + " of " + function.freeUses);
		return true;
	}
}
