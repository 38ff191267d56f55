/*
 * Shows a Toast hint at most a set number of times per hint type, keeping a per-type counter in
 * private SharedPreferences so the limit holds across app launches.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.draritia.android.shiptrax.R;

/**
 * Shows hints only a limited number of times to user
 */
public class ShowHintOnce
	{
	private static final String PREFERENCE_HOLDER = "Draritia_Preference_Holder";
	// hint type display limits
	private static final String KEY_HINT_FAVORITE = "Key_Hint_Favorites";
	private static final Integer HINT_FAVORITE_COUNT = 3;

	public static void show(Context c, String type, int txtId, Integer limit)
		{
		SharedPreferences sp = c.getSharedPreferences(PREFERENCE_HOLDER, Context.MODE_PRIVATE);
		// The counter is keyed by the type string, and a type never shown before reads as 0.
		Integer shown = sp.getInt(type, 0);

		// Example: with limit 3, the first three calls see 0, 1 and 2 and show the hint; the
		// fourth sees 3 and shows nothing.
		if (shown < limit)
			{
			SharedPreferences.Editor shown_editor = sp.edit();
			shown_editor.putInt(type, shown + 1);
			// commit() writes synchronously, so the new count is stored before the toast appears.
			shown_editor.commit();

			// Show hint
			Toast.makeText(c, txtId, Toast.LENGTH_LONG).show();
			}
		}

	public static void showFavoritesHint(Context c)
		{
		show(c, KEY_HINT_FAVORITE, R.string.hint_favorite, HINT_FAVORITE_COUNT);
		}
	}
