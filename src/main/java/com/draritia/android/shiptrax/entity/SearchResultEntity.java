/*
 * Builds one search row from a JSON array of six values at fixed positions. initFromJSON is the
 * way to get a filled instance. isShip and isPort compare the type column with the two known type
 * names.
 */
package com.draritia.android.shiptrax.entity;

import com.draritia.android.shiptrax.utils.Logger;

import org.json.JSONArray;

/**
 * One row of a search response, read from a JSON array by index.
 */
public class SearchResultEntity {
	
	/**
	 * Matched exactly, case included, against the type column by isShip and isPort.
	 */
	private static final String TYPE_PORT = "port";
	private static final String TYPE_SHIP = "ship";
	
	// indexes of the fields in a result row
    private static final int RES_TYPE = 0;
    private static final int RES_KEY = 1;
    private static final int RES_SUSI = 2;
    private static final int RES_SIMO = 3;
    private static final int RES_SNAM = 4;
    private static final int RES_SDST = 5;
    
	private String type;
	private String key;
	private String susi;
	private String simo;
	private String name;
	private String sdst;
	
	/**
	 * Any read failure, such as a row shorter than six elements, is logged and makes the method
	 * return null instead of a partly filled entity, so callers must check for null. For example,
	 * a row of five elements fails at index 5. Fields are read in a different order from the index
	 * constants, which does not change the result.
	 */
	public static SearchResultEntity initFromJSON(JSONArray object) {
		SearchResultEntity result = new SearchResultEntity();
		try {
			result.setType(object.getString(RES_TYPE));
			result.setKey(object.getString(RES_KEY));
			result.setName(object.getString(RES_SNAM));
			result.setSusi(object.getString(RES_SUSI));
			result.setSimo(object.getString(RES_SIMO));
			result.setSdst(object.getString(RES_SDST));
		}
		catch (Exception ex) {
			Logger.debug("SEARCH", "Error parsing search entity: " + ex.getMessage());
			result = null;
		}
		return result;
	}
		
	/**
	 * Needs type to be set; initFromJSON sets it from column 0.
	 */
	public boolean isShip() {
		return this.type.equals(TYPE_SHIP);
	}
	
	public boolean isPort() {
		return this.type.equals(TYPE_PORT);
	}
		
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSusi() {
		return susi;
	}
	public void setSusi(String susi) {
		this.susi = susi;
	}
	public String getSimo() {
		return simo;
	}
	public void setSimo(String simo) {
		this.simo = simo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSdst() {
		return sdst;
	}
	public void setSdst(String sdst) {
		this.sdst = sdst;
	}

	
}
