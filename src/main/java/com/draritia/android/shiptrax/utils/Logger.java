package com.draritia.android.shiptrax.utils;

import android.util.Log;

/**
 * Debug log of the app, written to android.util.Log under the given tag.
 */
public class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
