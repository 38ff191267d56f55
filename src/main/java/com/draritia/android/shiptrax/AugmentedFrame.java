/*
 * Builds the SkyView camera screen on the AR base fragment. The constructor gives the base its
 * layout, radar and style resources, and onCreateView asks the server for the ships near the
 * device. Each ship in the answer becomes a point of interest that is registered with the shared
 * PARController and also kept in shipPois, so a new answer or leaving the view removes the old
 * ones first. Between onResume and onPause a handler refreshes the heading text every quarter
 * second. The hosting activity must implement IServerCallbackListener, which supplies the location
 * and shows the progress bar.
 */
package com.draritia.android.shiptrax;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draritia.android.shiptrax.customap.CustomPoi;
import com.draritia.android.shiptrax.entity.ShipEntity;
import com.draritia.android.shiptrax.interfaces.ICustomPoiCreated;
import com.draritia.android.shiptrax.interfaces.INearbyCallbackListener;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.server.NearbyRequestController;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.NumericUtils;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.zenrevel.panicarkit.lib.PARARFragment;
import com.zenrevel.panicarkit.lib.PARController;
import com.zenrevel.panicsensorkit.PSKDeviceAttitude;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * SkyView: the nearby ships as labels over the camera view, with a radar.
 */
public class AugmentedFrame extends PARARFragment implements INearbyCallbackListener {

	/**
	 * Metres in one nautical mile; it turns the device distance into the miles shown in a balloon.
	 */
	private static final double METRES_PER_MILE = 1852.0;
	private static final long HEADING_UPDATE_MS = 250;

	private NearbyRequestController nearbyRequestController;
	/**
	 * The POIs this fragment added to the PARController singleton, kept so that exactly these can
	 * be removed again from the shared controller.
	 */
	private ArrayList<CustomPoi> shipPois = new ArrayList<CustomPoi>();

	private Handler headingHandler = new Handler();
	/**
	 * Posts itself again every HEADING_UPDATE_MS, so it runs from onResume until onPause removes
	 * it.
	 */
	private Runnable headingUpdate = new Runnable() {
		@Override
		public void run() {
			if (getHeadingText() != null)
				getHeadingText().setText(String.format(Locale.US, "Heading %.0f\u00b0", PSKDeviceAttitude.sharedDeviceAttitude().getHeading()));
			headingHandler.postDelayed(this, HEADING_UPDATE_MS);
		}
	};

	public AugmentedFrame() {
		contentViewResourceId = R.layout.fragment_camera;
		cameraViewResourceId = R.id.cameraViewF;
		arScreenResourceId = R.id.ARScreenF;
		arRadarViewLayoutResourceId = R.id.PARRadarF;
		arRadarScreenResourceId = R.drawable.radar_screen;
		rootLayoutId = R.id.CameraFragment;
		radarDotResourceId = R.drawable.radar_dot;
		setPoiTitleStyle(R.style.poiTitleStyle);
		setPoiDescriptionStyle(R.style.poiDescriptionStyle);
		// The controller answers through onNearbyReceived or onNearbyGetError of this fragment.
		nearbyRequestController = new NearbyRequestController(this);
	}

	/**
	 * SkyView needs a compass and the rotation-vector sensor; without them the user is told so.
	 */
	public static boolean checkCompass(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are needed; if either is missing, the user gets a long toast and the method
		// returns false.
		if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
				&& sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
			return true;
		Logger.debug("AR", "No compass or rotation vector sensor");
		Toast.makeText(context, "SkyView needs a compass, which this device does not have", Toast.LENGTH_LONG).show();
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The rotation text also serves as the status line: it shows the ship count or the message
		// that the device could not be located.
		setHeadingText(view.findViewById(R.id.headingTextF));
		setRotationText(view.findViewById(R.id.rotationTextF));
		requestNearby();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		headingHandler.post(headingUpdate);
	}

	@Override
	public void onPause() {
		headingHandler.removeCallbacks(headingUpdate);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		removeShipPois();
		super.onDestroyView();
	}

	private void requestNearby() {
		IServerCallbackListener listener = (IServerCallbackListener) getActivity();
		// The listener's location is tried first, then the device attitude's; with neither, no
		// request is sent and the rotation text says so.
		Location location = listener.getCurrentLocation();
		if (location == null)
			location = PSKDeviceAttitude.sharedDeviceAttitude().getLocation();
		if (location != null) {
			// Both callbacks turn the progress bar off again.
			listener.setProgressBar(true);
			Logger.debug("AR", "Nearby request started for SkyView");
			nearbyRequestController.run(location);
		} else {
			Logger.debug("AR", "Nearby request failed - no location data");
			getRotationText().setText(R.string.unable_to_locate);
		}
	}

	@Override
	public void onNearbyReceived(JSONArray array) {
		// The answer may come after the screen was left.
		if (!isAdded())
			return;
		((IServerCallbackListener) getActivity()).setProgressBar(false);
		Logger.debug("AR", "Nearby count received: " + array.length());
		// Earlier ships are removed first, so a second answer replaces the first one instead of
		// adding to it.
		removeShipPois();
		for (int i = 0; i < array.length(); i++) {
			try {
				// Each element is a JSON array describing one ship; a row that fails to parse is
				// logged and skipped, so the count shown covers only the ships added.
				ShipEntity ship = new ShipEntity(array.getJSONArray(i));
				Location location = new Location("Poi");
				location.setLatitude(ship.getSLA());
				location.setLongitude(ship.getSLO());
				ShipBalloon balloon = new ShipBalloon(ship);
				// The balloon reads poi when its view is made, so the POI, built with the balloon,
				// is stored back into it right away.
				balloon.poi = new CustomPoi(location, balloon);
				PARController.getInstance().addPoi(balloon.poi);
				shipPois.add(balloon.poi);
			} catch (Exception e) {
				Logger.debug("AR", "Error parsing nearby ship " + e.getMessage());
			}
		}
		getRotationText().setText(shipPois.size() + " ships");
	}

	@Override
	public void onNearbyGetError(String error) {
		if (!isAdded())
			return;
		((IServerCallbackListener) getActivity()).setProgressBar(false);
		Logger.debug("AR", "Nearby request error " + error);
	}

	/**
	 * Removes every stored POI from the shared controller and then forgets them; it runs before
	 * each new answer and when the view is destroyed.
	 */
	private void removeShipPois() {
		for (CustomPoi poi : shipPois)
			PARController.getInstance().removeObject(poi);
		shipPois.clear();
	}

	/**
	 * Fills a ship's balloon (poi_ballon) when its POI view is made.
	 */
	private static class ShipBalloon implements ICustomPoiCreated {
		private ShipEntity ship;
		private CustomPoi poi;

		ShipBalloon(ShipEntity ship) {
			this.ship = ship;
		}

		@Override
		public void onPoiViewCreated(View view) {
			setText(view, R.id.idPoiObject, ship.getSNAM());
			setText(view, R.id.idPoiFlight, ship.formatCallSign());
			setText(view, R.id.idPoiAcType, ship.getSCGTDEC());
			setText(view, R.id.idPoiAlt, NumericUtils.formatSpd(ship.getSSOG(), true));
			// The distance from the device when it is known, else the server's
			Double miles = poi.getDistanceToUser() > 0 ? poi.getDistanceToUser() / METRES_PER_MILE : ship.getDistanceFromMe();
			setText(view, R.id.idPoiDist, view.getContext().getString(R.string.distance_from_me) + " " + NumericUtils.formatDist(miles, true, true));
			// Ships report only where they go
			view.findViewById(R.id.idPoiOrigin).setVisibility(View.GONE);
			String destination = ship.formatORGDST();
			// The destination gets an arrow in front of it, and the field stays empty when there
			// is none.
			setText(view, R.id.idPoiDestination, StringUtils.isEmpty(destination) ? "" : "\u2192 " + destination);
		}

		/**
		 * Null or empty text is written as an empty string.
		 */
		private void setText(View view, int id, String text) {
			((TextView) view.findViewById(id)).setText(StringUtils.isEmpty(text) ? "" : text);
		}
	}
}
