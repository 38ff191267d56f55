/*
 * Declares the host callbacks that the server classes use. DataRequestHelper reads getMapBoundary
 * and reports progress and received ship data through it, and UserInitController reports
 * onUserInitialized. The remaining methods cover map navigation, location, favourites, ship
 * selection and a limited-feature dialog.
 */
package com.draritia.android.shiptrax.interfaces;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

public interface IServerCallbackListener {
	void navigateMap(LatLng location, Float zoom, boolean useOffset);
	void setProgressBar(boolean visible);
	void onDataReceived(JSONArray result, IProcessComplete callback);
	void onMapLoaded();
	void closeSplash();
	String getMapBoundary() throws Exception;
	void onUserInitialized(boolean success);
	Location getCurrentLocation();
	void onAppendFavourite(String name, LatLng coordinate, Float zoom);
	void selectShipById(Integer id);
	void showNoMoreFreeDialog(String featureName);
}
