/*
 * Requests ships near a device Location and forwards either the parsed JSON array or the error
 * message to an INearbyCallbackListener. Unlike the info and track controllers, it passes request
 * errors on to its listener instead of only logging them in the base class.
 */
package com.draritia.android.shiptrax.server;

import android.location.Location;
import android.util.Log;

import com.draritia.android.shiptrax.interfaces.INearbyCallbackListener;
import com.draritia.android.shiptrax.web.RequestTaskBase;
import com.draritia.android.shiptrax.web.RequestTaskGetNearby;

import org.json.JSONArray;
import org.json.JSONException;

public class NearbyRequestController extends FlightDataRequestController<Location> {

	private INearbyCallbackListener listener;
	
	public NearbyRequestController(INearbyCallbackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onComplete(int key, String result) {
		super.onComplete(key, result);
		
		try {
			JSONArray nearby = new JSONArray(result);
			listener.onNearbyReceived(nearby);
		} catch (JSONException e) {
			// A malformed body is only logged; onNearbyGetError is not called in this case.
			Log.e("RB24", "NearbyRequestController Array error " + e.getMessage());
		}
	}
	
	@Override
	public void onError(int key, String errorMessage) {
		super.onError(key, errorMessage);
		listener.onNearbyGetError(errorMessage);
	}
	
	@Override
	protected RequestTaskBase prepareNewTask(Location location) {
		// Only the latitude and longitude of the Location are sent with the request.
		return new RequestTaskGetNearby(this, location.getLatitude(), location.getLongitude());
	}

}
