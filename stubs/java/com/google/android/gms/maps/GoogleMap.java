/*
 * Stand-in for the Google Maps Android API (which can't be had here): the map, drawn by a plain
 * view (MapSurface) as a background in the map type's colour, the lines and the markers' icons.
 * Camera changes take effect at once; the camera-change listener is then called by a post to
 * the main looper, as the real map does after the next frame.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapContent;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final MapContent content = new MapContent(new Runnable() {
		@Override
		public void run() {
			redraw();
		}
	});

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = 1;
	private boolean myLocationEnabled;
	private boolean laidOut;
	private MapSurface view;

	private OnCameraChangeListener cameraChangeListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	private final Runnable cameraChanged = new Runnable() {
		@Override
		public void run() {
			if (cameraChangeListener != null)
				cameraChangeListener.onCameraChange(camera);
		}
	};

	private final Runnable mapLoaded = new Runnable() {
		@Override
		public void run() {
			OnMapLoadedCallback callback = mapLoadedCallback;
			mapLoadedCallback = null;
			if (callback != null)
				callback.onMapLoaded();
		}
	};

	GoogleMap() {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	/**
	 * Called once, after the map's view is first laid out; at once (by a post) if it already was.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (laidOut)
			handler.post(mapLoaded);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.target != null ? update.target : camera.target,
				update.zoom != null ? update.zoom : camera.zoom);
	}

	/**
	 * No animation: the camera moves at once.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Over the map view's current size (0 x 0 before it is laid out).
	 */
	public Projection getProjection() {
		return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
	}

	public Marker addMarker(MarkerOptions options) {
		return content.addMarker(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return content.addPolyline(options);
	}

	/**
	 * 1 normal, 2 satellite, 3 terrain, 4 hybrid: each has its own background colour.
	 */
	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	/**
	 * The stand-in has no indoor maps.
	 */
	public boolean setIndoorEnabled(boolean enabled) {
		return false;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * The stand-in has no location source.
	 */
	public Location getMyLocation() {
		return null;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** For inspection (not in the real API): the markers on the map now. */
	public List<Marker> getMarkers() {
		return content.getMarkers();
	}

	/** For inspection (not in the real API): the lines on the map now. */
	public List<Polyline> getPolylines() {
		return content.getPolylines();
	}

	/* Used by MapSurface */

	int getMapType() {
		return mapType;
	}

	MapContent getContent() {
		return content;
	}

	void attach(MapSurface view) {
		this.view = view;
	}

	void onLaidOut() {
		if (!laidOut) {
			laidOut = true;
			handler.post(mapLoaded);
		}
	}

	/**
	 * Zoom is kept within the real map's range, 2 to 21.
	 */
	private void setCamera(LatLng target, float zoom) {
		camera = new CameraPosition(target, Math.max(2f, Math.min(21f, zoom)));
		redraw();
		postCameraChange();
	}

	void postCameraChange() {
		handler.removeCallbacks(cameraChanged);
		handler.post(cameraChanged);
	}

	/**
	 * Moves the camera target by dx, dy screen pixels.
	 */
	void scrollBy(float dx, float dy) {
		Projection projection = getProjection();
		setCamera(projection.fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy), camera.zoom);
	}

	void tap(float x, float y) {
		Projection projection = getProjection();
		Marker marker = content.markerAt(projection, x, y);
		if (marker != null) {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(marker);
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
		}
	}

	void longPress(float x, float y) {
		if (mapLongClickListener != null)
			mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
	}

	private void redraw() {
		if (view != null)
			view.postInvalidate();
	}
}
