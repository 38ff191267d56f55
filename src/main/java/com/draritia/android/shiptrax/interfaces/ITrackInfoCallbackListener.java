/*
 * Declares two callbacks that deliver a ship id with either a JSON info object or a JSON track
 * array, as parsed by InfoRequestController and TrackRequestController.
 */
package com.draritia.android.shiptrax.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ITrackInfoCallbackListener {
	void onInfoReceived(Integer id, JSONObject result);
	void onTrackReceived(Integer id, JSONArray result);
}
