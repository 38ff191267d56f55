/*
 * Watches every touch passing to its children without consuming any, and reports map gestures to a
 * listener. The first ACTION_MOVE of a gesture calls onStartMapDrag. ACTION_UP calls
 * onUpdateMapAfterUserInteraction when a move happened or the press was long, then clears moving.
 * The listener is called without a null check, so it must be set before touches arrive.
 */
package com.draritia.android.shiptrax.customap;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

	private static final long SCROLL_TIME = 200L;// A scroll must be greater
													// than this time (ms)
	private long lastTouched = 0;
	private boolean moving = false;
	private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;

	public TouchableWrapper(Context context) {
		super(context);
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUpdateMapAfterUserInteraction(UpdateMapAfterUserInteraction listener) {
		this.updateMapAfterUserInteraction = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastTouched = SystemClock.uptimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			final long now = SystemClock.uptimeMillis();
			// For example, down at 1000 ms and up at 1150 ms with no move gives 150, not above
			// 200, so there is no callback; up at 1250 ms gives 250, which triggers one.
			if (moving || now - lastTouched > SCROLL_TIME) {
				updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
				moving = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!moving) {
				moving = true;
				updateMapAfterUserInteraction.onStartMapDrag();
			}
			break;
		}

		// The event is always passed on, so the map still pans and zooms.
		return super.dispatchTouchEvent(ev);
	}
}
