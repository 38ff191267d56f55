package com.draritia.android.shiptrax.utils;

import android.graphics.Color;

/**
 * Colour wheel over 0..360, used to colour track lines by bearing.
 */
public class Rainbow {

	public int colorAt(Double value) {
		float hue = (float) (((value % 360.0) + 360.0) % 360.0);
		return Color.HSVToColor(new float[] {hue, 1.0f, 0.85f});
	}
}
