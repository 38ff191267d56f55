/*
 * Stand-in for the AR SDK's controller (the SDK itself can't be had here): keeps the POIs that the
 * AR view draws and the radar that shows them. No API key exists for it.
 */
package com.zenrevel.panicarkit.lib;

import java.util.ArrayList;

public class PARController {

	public static boolean DEBUG = false;

	private static PARController instance = null;

	private final ArrayList<PARPoi> pois = new ArrayList<PARPoi>();
	private PARRadarView radarView = null;

	public static PARController getInstance() {
		if (instance == null)
			instance = new PARController();
		return instance;
	}

	public ArrayList<PARPoi> getPois() {
		return pois;
	}

	public void addPoi(PARPoi poi) {
		pois.add(poi);
	}

	/**
	 * Takes the POI out of the AR view and the radar.
	 */
	public void removeObject(PARPoi poi) {
		pois.remove(poi);
		poi.removeFromView();
	}

	/**
	 * The radar the POIs are shown on; a radar registered before it is left as it is.
	 */
	public void registerRadar(PARRadarView radarView) {
		this.radarView = radarView;
	}

	PARRadarView getRegisteredRadar() {
		return radarView;
	}

	public boolean hasValidApiKey() {
		return false;
	}
}
