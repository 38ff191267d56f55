/*
 * Stand-in for the AR SDK's radar view (the SDK itself can't be had here): the radar screen
 * inside its layout, which also holds one dot view per POI (PARPoi.renderInRadar).
 */
package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.renderscript.Matrix4f;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PARRadarView extends View {

	/** The layout holding the radar (its first child) and the dots. */
	public RelativeLayout superView;
	/** Turns world (east, north) directions into radar directions, see PSKDeviceAttitude.getHeadingMatrix. */
	public Matrix4f radarMatrix = new Matrix4f();
	public boolean shouldBeVisible = true;
	public boolean isHidden = false;

	private boolean isRendering = false;
	private int renderId = 0;
	private PARARFragment arViewController = null;
	private int radarScreenResourceId;

	public PARRadarView(Context context, AttributeSet attrs, RelativeLayout superView, int radarScreenResourceId) {
		super(context, attrs);
		this.superView = superView;
		this.radarScreenResourceId = radarScreenResourceId;
	}

	public boolean isRendering() {
		return isRendering;
	}

	public void setIsRendering(boolean isRendering) {
		this.isRendering = isRendering;
	}

	public void setRenderId(int renderId) {
		this.renderId = renderId;
	}

	public void setArViewController(PARARFragment arViewController) {
		this.arViewController = arViewController;
	}

	/**
	 * The small radar: the radar screen filling its layout.
	 */
	public void setRadarToThumbnail() {
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundResource(radarScreenResourceId);
		setVisibility(shouldBeVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Metres to the radar's edge: the distance of the farthest placed POI.
	 */
	public double getRange() {
		double range = 0;
		for (PARPoi poi : PARController.getInstance().getPois()) {
			if (!poi.isHidden && poi.distanceToUser > range)
				range = poi.distanceToUser;
		}
		return range;
	}
}
