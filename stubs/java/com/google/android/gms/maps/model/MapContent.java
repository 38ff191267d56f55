/*
 * Part of the stand-in for the Google Maps Android API (which can't be had here); not a class of
 * the real API. It keeps the markers and lines that GoogleMap shows and paints them, so that the
 * model classes can keep their state to themselves.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class MapContent {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final Runnable onChange;

	/**
	 * onChange runs after every change of what the map shows.
	 */
	public MapContent(Runnable onChange) {
		this.onChange = onChange;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		changed();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		changed();
		return polyline;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/**
	 * Lines first, then markers in the order they were added, so the latest is on top.
	 */
	public void draw(Canvas canvas, Projection projection, double worldWidth) {
		for (Polyline polyline : polylines)
			polyline.draw(canvas, projection, worldWidth);
		for (Marker marker : markers)
			marker.draw(canvas, projection);
	}

	/**
	 * The topmost marker whose icon covers the screen point, or null.
	 */
	public Marker markerAt(Projection projection, float x, float y) {
		for (int i = markers.size() - 1; i >= 0; i--)
			if (markers.get(i).contains(projection, x, y))
				return markers.get(i);
		return null;
	}

	void remove(Marker marker) {
		if (markers.remove(marker))
			changed();
	}

	void remove(Polyline polyline) {
		if (polylines.remove(polyline))
			changed();
	}

	void changed() {
		onChange.run();
	}
}
