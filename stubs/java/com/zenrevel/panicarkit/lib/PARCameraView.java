/*
 * Stand-in for the AR SDK's camera view (the SDK itself can't be had here): the camera is a
 * device, so this is a plain dark view where the camera picture would be.
 */
package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class PARCameraView extends View {

	public PARCameraView(Context context) {
		this(context, null);
	}

	public PARCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x20, 0x28, 0x30));
	}

	public Point getViewSize() {
		return new Point(getWidth(), getHeight());
	}

	/**
	 * No camera is open, so there is nothing to release.
	 */
	public void stopCamera() {
	}
}
