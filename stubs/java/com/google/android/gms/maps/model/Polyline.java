/*
 * Stand-in for the Google Maps Android API (which can't be had here): a line on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final MapContent map;
	private List<LatLng> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Polyline(MapContent map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(options.width);
		paint.setColor(options.color);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		map.changed();
	}

	public void remove() {
		map.remove(this);
	}

	/**
	 * Each point is put on the copy of the world nearest the one before it, so a line across the
	 * 180 meridian takes the short way.
	 */
	void draw(Canvas canvas, Projection projection, double worldWidth) {
		Path path = new Path();
		double prevX = 0;
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			double x = p.x;
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				x -= Math.floor((x - prevX) / worldWidth + 0.5) * worldWidth;
				path.lineTo((float) x, p.y);
			}
			prevX = x;
		}
		canvas.drawPath(path, paint);
	}
}
