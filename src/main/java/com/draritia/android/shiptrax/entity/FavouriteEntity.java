/*
 * Holds a saved map place: id, name, point, zoom and whether it may be deleted. The five-argument
 * constructor delegates with canDelete true.
 */
package com.draritia.android.shiptrax.entity;

import com.google.android.gms.maps.model.LatLng;

public class FavouriteEntity {

	Integer id;
	String name;
	LatLng point;
	boolean canDelete;
	Float zoom;
	
	/**
	 * Leaves point, id, name and zoom null and canDelete false.
	 */
	public FavouriteEntity() {
		
	}
	
	public FavouriteEntity(Integer id, String name, Double lat, Double lon, Float zoom) {
		this(id,name,lat,lon,zoom,true);
	}
	
	public FavouriteEntity(Integer id, String name, Double lat, Double lon, Float zoom,boolean canDelete) {
		this.id = id;
		this.name = name;
		// Unboxes lat and lon, so a null coordinate throws NullPointerException. LatLng clamps
		// latitude to [-90, 90] and wraps longitude, so 190 becomes -170.
		this.point = new LatLng(lat,lon);
		this.canDelete = canDelete;
		this.zoom = zoom;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}
	
	public void setPoint(Double lat, Double lon) {
		this.point = new LatLng(lat,lon);
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public Float getZoom() {
		return zoom;
	}

	public void setZoom(Float zoom) {
		this.zoom = zoom;
	}
}
