/*
 * Part of the stand-in for the Google Maps Android API (which can't be had here): the view that
 * draws a GoogleMap and turns touches into its clicks, long clicks and drags.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class MapSurface extends View {

	/** Background by map type: none, normal, satellite, terrain, hybrid. */
	private static final int[] TYPE_COLORS = {
		Color.rgb(238, 238, 238), Color.rgb(170, 211, 223), Color.rgb(20, 40, 70),
		Color.rgb(200, 217, 176), Color.rgb(47, 62, 70)
	};

	private final GoogleMap map;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging, longPressed;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			map.longPress(lastX, lastY);
		}
	};

	MapSurface(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map.attach(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0)
			map.onLaidOut();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int type = map.getMapType();
		canvas.drawColor(TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 1]);
		Projection projection = map.getProjection();
		map.getContent().draw(canvas, projection, projection.world);
	}

	/**
	 * A tap (little movement, released before the long-press timeout) clicks the marker under the
	 * finger or the map; holding still for the timeout is a long click; moving past the touch
	 * slop drags the map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			longPressed = false;
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;

		case MotionEvent.ACTION_MOVE:
			if (!dragging && !longPressed
					&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
				dragging = true;
				handler.removeCallbacks(longPress);
			}
			if (dragging)
				map.scrollBy(lastX - ev.getX(), lastY - ev.getY());
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			if (dragging)
				map.postCameraChange();
			else if (!longPressed && ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout())
				map.tap(ev.getX(), ev.getY());
			break;

		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			break;
		}
		return true;
	}
}
