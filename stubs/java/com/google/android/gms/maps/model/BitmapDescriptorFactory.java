/*
 * Stand-in for the Google Maps Android API (which can't be had here): makes marker images.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {

	private static Bitmap defaultBitmap;

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}

	/**
	 * The image of a marker without an icon: a red dot with a dark rim.
	 */
	static synchronized Bitmap defaultBitmap() {
		if (defaultBitmap == null) {
			defaultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(120, 0, 0));
			canvas.drawCircle(10, 10, 10, paint);
			paint.setColor(Color.rgb(230, 40, 40));
			canvas.drawCircle(10, 10, 8, paint);
		}
		return defaultBitmap;
	}
}
