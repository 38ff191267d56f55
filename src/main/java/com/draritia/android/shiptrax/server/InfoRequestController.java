/*
 * Requests the details of one ship id and delivers them as a JSONObject to an
 * ITrackInfoCallbackListener. The response string carries the id ahead of the JSON, separated by
 * '@', so the listener learns which ship the data belongs to, even when several requests overlap
 * through cancellation.
 */
package com.draritia.android.shiptrax.server;

import android.util.Log;

import com.draritia.android.shiptrax.interfaces.ITrackInfoCallbackListener;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.web.RequestTaskBase;
import com.draritia.android.shiptrax.web.RequestTaskGetInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoRequestController extends FlightDataRequestController<Integer> {

	private ITrackInfoCallbackListener listener;
	
	public InfoRequestController(ITrackInfoCallbackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onComplete(int key, String result) {
		super.onComplete(key, result);
		
		Logger.debug("LOG", "Got info response");
		
		try {
			// The result is split at the first '@': for 42@{"n":1} the id is 42, and {"n":1} is
			// what gets parsed as the info object.
			int delimiterIndex = result.indexOf("@");
			Integer id = Integer.parseInt(result.substring(0, delimiterIndex));
			result = result.substring(delimiterIndex + 1, result.length());
			
			JSONObject info = new JSONObject(result);
			listener.onInfoReceived(id, info);
		} catch (JSONException e) {
			// A JSON failure is only logged, and the listener receives nothing for this response.
			Log.e("RB24", "InfoRequestController Array error " + e.getMessage());
		}
	}

	@Override
	protected RequestTaskBase prepareNewTask(Integer shipId) {
		return new RequestTaskGetInfo(this, shipId);
	}
}
