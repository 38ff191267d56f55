/*
 * Requests the track of one ship id and delivers it as a JSONArray to an
 * ITrackInfoCallbackListener. The response uses the same id@json layout as InfoRequestController.
 */
package com.draritia.android.shiptrax.server;

import android.util.Log;

import com.draritia.android.shiptrax.interfaces.ITrackInfoCallbackListener;
import com.draritia.android.shiptrax.web.RequestTaskBase;
import com.draritia.android.shiptrax.web.RequestTaskGetTrack;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackRequestController extends FlightDataRequestController<Integer> {

	private ITrackInfoCallbackListener listener;
	
	public TrackRequestController(ITrackInfoCallbackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onComplete(int key, String result) {
		super.onComplete(key, result);
		
		try {
			// For 7@[[1,2],[3,4]], the id is 7 and [[1,2],[3,4]] becomes the track array.
			int delimiterIndex = result.indexOf("@");
			Integer id = Integer.parseInt(result.substring(0, delimiterIndex));
			result = result.substring(delimiterIndex + 1, result.length());
			
			JSONArray track = new JSONArray(result);
			listener.onTrackReceived(id, track);
		} catch (JSONException e) {
			// A parse failure is only logged, and onTrackReceived is skipped.
			Log.e("RB24", "TrackRequestController Array error " + e.getMessage());
		}
	}

	@Override
	protected RequestTaskBase prepareNewTask(Integer shipId) {
		return new RequestTaskGetTrack(this, shipId);
	}
}
