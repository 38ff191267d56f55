/*
 * Holds one point of a ship track: position, bearing and SCH value. The second constructor builds
 * the LatLng from separate coordinates.
 */
package com.draritia.android.shiptrax.entity;

import com.google.android.gms.maps.model.LatLng;

public class TrackEntity {
	
	private LatLng position;
	private Double bearing;
	private Integer SCH;
	
	public TrackEntity(LatLng position, Double bearing, Integer SCH) {
		this.bearing = bearing;
		this.position = position;
		this.SCH = SCH;
	}
	
	/**
	 * Unboxes latitude and longitude, so a null coordinate throws NullPointerException.
	 */
	public TrackEntity(Double latitude, Double longitude, Double bearing, Integer SCH) {
		this(new LatLng(latitude, longitude), bearing, SCH);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public Double getBearing() {
		return bearing;
	}

	public void setBearing(Double bearing) {
		this.bearing = bearing;
	}

	public Integer getSCH() {
		return SCH;
	}

	public void setSCH(Integer sCH) {
		SCH = sCH;
	}
}
