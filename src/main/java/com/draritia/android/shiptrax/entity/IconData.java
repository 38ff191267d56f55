/*
 * Pairs a bitmap with its map BitmapDescriptor, made once in the constructor, and two anchor
 * values.
 */
package com.draritia.android.shiptrax.entity;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class IconData {
	private Bitmap bmp = null;
	private BitmapDescriptor bitmapDescriptor = null;
	private float anchorX = 0.0f;
	private float anchorY = 0.0f;

	public IconData(Bitmap bmp, float anchorX, float anchorY) {
		super();
		this.bmp = bmp;
		// Built once here from bmp, so getBitmapDescriptor hands back the same descriptor on every
		// call.
		this.bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public Bitmap getBitmap() {
		return this.bmp;
	}

	public float getAnchorX() {
		return this.anchorX;
	}

	public float getAnchorY() {
		return this.anchorY;
	}
	
	public BitmapDescriptor getBitmapDescriptor() {
		return this.bitmapDescriptor;
	}
}
