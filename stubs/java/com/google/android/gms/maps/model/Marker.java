/*
 * Stand-in for the Google Maps Android API (which can't be had here): a marker on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

public final class Marker {

	private final MapContent map;
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU, anchorV, rotation;

	Marker(MapContent map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.rotation = options.rotation;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.changed();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.changed();
	}

	public void setAnchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		map.changed();
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
		map.changed();
	}

	public void remove() {
		map.remove(this);
	}

	private Bitmap bitmap() {
		return icon != null ? icon.bitmap : BitmapDescriptorFactory.defaultBitmap();
	}

	/**
	 * The icon's anchor point sits on the marker's position; rotation is clockwise about it.
	 */
	void draw(Canvas canvas, Projection projection) {
		Bitmap bmp = bitmap();
		Point p = projection.toScreenLocation(position);
		canvas.save();
		canvas.rotate(rotation, p.x, p.y);
		canvas.drawBitmap(bmp, p.x - anchorU * bmp.getWidth(), p.y - anchorV * bmp.getHeight(), null);
		canvas.restore();
	}

	/**
	 * True when the screen point lies on the icon's (turned) rectangle.
	 */
	boolean contains(Projection projection, float x, float y) {
		Bitmap bmp = bitmap();
		Point p = projection.toScreenLocation(position);
		double a = Math.toRadians(-rotation);
		double dx = x - p.x, dy = y - p.y;
		double rx = dx * Math.cos(a) - dy * Math.sin(a);
		double ry = dx * Math.sin(a) + dy * Math.cos(a);
		return rx >= -anchorU * bmp.getWidth() && rx <= (1 - anchorU) * bmp.getWidth()
				&& ry >= -anchorV * bmp.getHeight() && ry <= (1 - anchorV) * bmp.getHeight();
	}
}
