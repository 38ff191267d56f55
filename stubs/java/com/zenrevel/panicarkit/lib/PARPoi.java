/*
 * Stand-in for the AR SDK's point of interest (the SDK itself can't be had here): a place that the
 * AR view shows as a view over the camera picture, where the camera's attitude projects it, and
 * as a dot on the radar.
 */
package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.opengl.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrevel.panicsensorkit.PSKDeviceAttitude;

public class PARPoi {

	private static final int RADAR_DOT_DP = 8;

	/** True while the POI has no place: no device location is known yet. */
	public boolean isHidden = true;
	public boolean isClippedByDistance = false;
	/** Metres from the device. */
	public double distanceToUser = 0;
	/** The POI's dot on the radar. */
	public View radarView = null;

	protected Context ctx = null;
	protected View _view = null;
	protected Location location;
	protected Point offset = new Point(0, 0);

	// Place relative to the device in metres: east, north, up.
	protected final float[] worldPosition = new float[3];

	public PARPoi(Location location) {
		this.location = location;
	}

	/**
	 * The stand-in places POIs by the rotation-vector attitude alone, so gravity is not needed.
	 */
	public static void setDeviceGravity(float[] gravity) {
	}

	public Location getLocation() {
		return location;
	}

	public Point getOffset() {
		return offset;
	}

	/**
	 * Makes _view from ctx. A bare POI has no label: only its radar dot shows.
	 */
	public void createView() {
	}

	/**
	 * Distance and direction from the device location.
	 */
	public void updateLocation() {
		Location user = PSKDeviceAttitude.sharedDeviceAttitude().getLocation();
		if (user == null) {
			isHidden = true;
			return;
		}
		isHidden = false;
		distanceToUser = user.distanceTo(location);
		double bearing = Math.toRadians(user.bearingTo(location));
		worldPosition[0] = (float) (distanceToUser * Math.sin(bearing));
		worldPosition[1] = (float) (distanceToUser * Math.cos(bearing));
		worldPosition[2] = (location.hasAltitude() && user.hasAltitude()) ? (float) (location.getAltitude() - user.getAltitude()) : 0;
	}

	/**
	 * Places the view where the fragment's camera projects the POI; the view is invisible while
	 * the POI is behind the camera or off the screen.
	 */
	public void drawInView(PARARFragment fragment) {
		RelativeLayout container = fragment.getARContainer();
		if (_view == null) {
			ctx = container.getContext();
			createView();
			if (_view == null)
				return;
		}
		if (_view.getParent() != container) {
			if (_view.getParent() != null)
				((ViewGroup) _view.getParent()).removeView(_view);
			container.addView(_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		float length = Matrix.length(worldPosition[0], worldPosition[1], worldPosition[2]);
		Point screen = fragment.getScreenSize();
		if (isHidden || length == 0 || screen.x == 0 || screen.y == 0) {
			_view.setVisibility(View.INVISIBLE);
			return;
		}

		// The direction is projected, not the point: the render planes end at 10 km.
		float[] direction = {worldPosition[0] / length, worldPosition[1] / length, worldPosition[2] / length, 1};
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, fragment.getPerspectiveCameraMatrix(), 0, direction, 0);
		if (clip[3] <= 0) {
			_view.setVisibility(View.INVISIBLE);
			return;
		}

		// The projection's aspect is the long side over the short one: x spans the long side and
		// y the short one, so both axes have the same scale.
		float dx = clip[0] / clip[3] * Math.max(screen.x, screen.y) / 2f;
		float dy = -clip[1] / clip[3] * Math.min(screen.x, screen.y) / 2f;
		if (Math.abs(dx) > screen.x / 2f || Math.abs(dy) > screen.y / 2f) {
			_view.setVisibility(View.INVISIBLE);
			return;
		}

		// The container is centred on the screen and may be turned about its centre: place the
		// view so that it shows (dx, dy) from the screen's centre.
		double turn = Math.toRadians(-container.getRotation());
		float x = (float) (dx * Math.cos(turn) - dy * Math.sin(turn));
		float y = (float) (dx * Math.sin(turn) + dy * Math.cos(turn));
		_view.setX(container.getWidth() / 2f + x - _view.getWidth() / 2f + offset.x);
		_view.setY(container.getHeight() / 2f + y - _view.getHeight() / 2f + offset.y);
		_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the radar dot around the radar's centre by the POI's direction, turned with the
	 * heading, and its distance against the farthest POI's. Only the controller's registered
	 * radar shows the dot.
	 */
	public void renderInRadar(PARRadarView radar) {
		float size = RADAR_DOT_DP * radar.getResources().getDisplayMetrics().density;
		if (radarView == null)
			radarView = new View(radar.getContext());
		if (radar != PARController.getInstance().getRegisteredRadar())
			return;
		if (radarView.getParent() != radar.superView) {
			if (radarView.getParent() != null)
				((ViewGroup) radarView.getParent()).removeView(radarView);
			radar.superView.addView(radarView, new RelativeLayout.LayoutParams((int) size, (int) size));
		}

		float horizontal = Matrix.length(worldPosition[0], worldPosition[1], 0);
		double range = radar.getRange();
		float reach = (Math.min(radar.getWidth(), radar.getHeight()) - size) / 2f;
		if (horizontal > 0 && range > 0)
			reach *= (float) Math.min(1.0, distanceToUser / range);
		else
			reach = 0;

		float[] turned = new float[4];
		float[] direction = {horizontal > 0 ? worldPosition[0] / horizontal : 0, horizontal > 0 ? worldPosition[1] / horizontal : 0, 0, 0};
		Matrix.multiplyMV(turned, 0, radar.radarMatrix.getArray(), 0, direction, 0);
		radarView.setX(radar.getX() + radar.getWidth() / 2f + turned[0] * reach - size / 2f);
		radarView.setY(radar.getY() + radar.getHeight() / 2f - turned[1] * reach - size / 2f);
	}

	/**
	 * Takes the POI's view and radar dot off the screen.
	 */
	void removeFromView() {
		if (_view != null && _view.getParent() != null)
			((ViewGroup) _view.getParent()).removeView(_view);
		if (radarView != null && radarView.getParent() != null)
			((ViewGroup) radarView.getParent()).removeView(radarView);
	}
}
