/*
 * Declares two callbacks: one receives a parsed JSON array and the other receives an error
 * message.
 */
package com.draritia.android.shiptrax.interfaces;

import org.json.JSONArray;

public interface INearbyCallbackListener {
	void onNearbyReceived(JSONArray result);
	void onNearbyGetError(String error);
}
