/*
 * Counts launches in its own preferences file and records the time of the first one. Once there
 * have been at least seven launches and three days have passed since the first, each launch shows
 * a rating dialog. "Rate" opens the store page and "No, thanks" sets a flag that stops both
 * counting and prompting for good. "Later" sets nothing, so the dialog comes back on the next
 * launch.
 */
package com.draritia.android.shiptrax.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.draritia.android.shiptrax.R;

/**
 * Asks for a rating in the store once the app has been launched often enough over enough days.
 */
public class AppRater {

	private static final String PREFERENCE_HOLDER = "Draritia_App_Rater";
	private static final String KEY_DONT_SHOW = "dont_show_again";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_first_launch";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_HOLDER, 0);
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);

		// A value of 0 means the first launch is not recorded yet, so this call stores the current
		// time.
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		// commit writes at once, so the new count is stored before the dialog check below.
		editor.commit();
		Logger.debug("RATE", "Launch " + launchCount + " since " + firstLaunch);

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
					}
				})
				.show();
	}
}
