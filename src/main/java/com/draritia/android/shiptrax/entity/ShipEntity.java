/*
 * Holds a ship parsed from one row of the ships response, plus its map state: current and previous
 * position, step deltas, marker, tracks and ALTER_ bit flags. The JSONArray constructor reads
 * fixed indexes, brings the heading below 360, builds location and lastSeen, clears previous-state
 * fields and sets flags to ALTER_NEW. checkFlag, addFlag and clearFlag unbox flags, so they need a
 * non-null value, which the no-arg constructor does not give.
 */
package com.draritia.android.shiptrax.entity;

import com.draritia.android.shiptrax.utils.NumericUtils;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShipEntity {
	private Integer uniqueId;

	private Integer SCH;
	private String USR;
	private String SUSI;
	private String SIMO;
	private String SCAL;
	private String SNAM;
	private String SCGTDEC;
	private String SAY;

	/**
	 * Read from row indexes 8 and 9 and combined into location.
	 */
	private Double SLA, SLO;
	private Double SSOG; // Speed Over Ground
	private String SST; // Ship Status Type
	private Double STHD;
	private String SDST;// Origin / Destination, last port - next to port
	private String SSOURCE;// Data source
	/**
	 * Set only when the row has more than 16 elements; otherwise it stays null.
	 */
	private Double distanceFromMe; // Distance from current location

	/**
	 * Wall-clock milliseconds at the time of parsing.
	 */
	private Long lastSeen;

	/**
	 * Previous SCH and position and the per-step deltas; the JSONArray constructor sets all of
	 * them to null.
	 */
	private Integer prevSCH;
	private LatLng prevLocation;
	private Double deltaLat;
	private Double deltaLon;
	private Marker marker;
	private LatLng location;

	private String imageMap;
	private boolean visible;

	/**
	 * Each flag is a distinct power of two, so flags combine with OR: ALTER_LOCATION | ALTER_SPEED
	 * is 24, and checkFlag(8) on 24 gives 24 & 8 = 8, so it returns true.
	 */
	public static final int ALTER_NONE = 0; // 0
	public static final int ALTER_IMAGE = 1; // 1 << 0
	public static final int ALTER_SHD = 2; // 1 << 1
	public static final int ALTER_FVR = 4; // 1 << 2
	public static final int ALTER_LOCATION = 8; // 1 << 3:
	public static final int ALTER_SPEED = 16; // 1 << 4:
	public static final int ALTER_SHD_PRECISE = 32; // 1 << 5

	/**
	 * ALTER_NEW is 4096, far above the other bits, so it never overlaps them.
	 */
	public static final int ALTER_NEW = (1 << 12);


	/**
	 * Filled with an empty list only by the JSONArray constructor; null after the no-arg
	 * constructor unless setTracks is called.
	 */
	private ArrayList<TrackEntity> tracks = null;

	private Integer flags;

	public String getImageMap() {
		return imageMap;
	}

	public Integer getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(Integer uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(Long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public Integer getSCH() {
		return SCH;
	}

	public void setSCH(Integer sCH) {
		SCH = sCH;
	}

	public String getUSR() {
		return USR;
	}

	public void setUSR(String uSR) {
		USR = uSR;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Double getDeltaLat() {
		return deltaLat;
	}

	public void setDeltaLat(Double deltaLat) {
		this.deltaLat = deltaLat;
	}

	public Double getDeltaLon() {
		return deltaLon;
	}

	public void setDeltaLon(Double deltaLon) {
		this.deltaLon = deltaLon;
	}

	public LatLng getPrevLocation() {
		return prevLocation;
	}

	public void setPrevLocation(LatLng prevLocation) {
		this.prevLocation = prevLocation;
	}

	public Integer getPrevSCH() {
		return prevSCH;
	}

	public void setPrevSCH(Integer prevSCH) {
		this.prevSCH = prevSCH;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Integer getFlags() {
		return flags;
	}

	public void setFlags(Integer flags) {
		this.flags = flags;
	}

	public String getSDST() {
		return SDST;
	}

	public void setSDST(String sDST) {
		SDST = sDST;
	}

	public Double getSLA() {
		return SLA;
	}

	public void setSLA(Double sLA) {
		SLA = sLA;
	}

	public Double getSLO() {
		return SLO;
	}

	public void setSLO(Double sLO) {
		SLO = sLO;
	}

	public String getSST() {
		return SST;
	}

	public void setSST(String sST) {
		SST = sST;
	}

	public String getSSOURCE() {
		return SSOURCE;
	}

	public void setSSOURCE(String sSOURCE) {
		SSOURCE = sSOURCE;
	}

	public Double getSTHD() {
		return STHD;
	}

	public void setSTHD(Double sTHD) {
		STHD = sTHD;
	}

	public Double getSSOG() {
		return SSOG;
	}

	public void setSSOG(Double sSOG) {
		SSOG = sSOG;
	}

	public String getSUSI() {
		return SUSI;
	}

	public void setSUSI(String sUSI) {
		SUSI = sUSI;
	}

	public String getSIMO() {
		return SIMO;
	}

	public void setSIMO(String sIMO) {
		SIMO = sIMO;
	}

	public String getSCAL() {
		return SCAL;
	}

	public void setSCAL(String sCAL) {
		SCAL = sCAL;
	}

	public String getSNAM() {
		return SNAM;
	}

	public void setSNAM(String sNAM) {
		SNAM = sNAM;
	}

	public String getSCGTDEC() {
		return SCGTDEC;
	}

	public void setSCGTDEC(String sCGTDEC) {
		SCGTDEC = sCGTDEC;
	}

	public String getSAY() {
		return SAY;
	}

	public void setSAY(String sAY) {
		SAY = sAY;
	}

	/**
	 * True when any bit of flag is set, so checkFlag(ALTER_IMAGE | ALTER_SHD) is true if either
	 * bit is present.
	 */
	public boolean checkFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	public void addFlag(int flag) {
		this.flags |= flag;
	}

	/**
	 * For example, flags 4104 (ALTER_NEW | ALTER_LOCATION) become 4096 after clearFlag(8).
	 */
	public void clearFlag(int flag) {
		this.flags &= ~flag;
	}

	public ShipEntity() {

	}

	/**
	 * Reads a ship from one row of the ships response, by index.
	 * 
	 * @param row
	 * @throws Exception
	 */

	public ShipEntity(JSONArray row) throws Exception {
		tracks = new ArrayList<TrackEntity>();

		// getInt and getString throw when an index is missing or cannot be converted, and the
		// exception leaves the constructor.
		uniqueId = row.getInt(0);

		SCH = row.getInt(1);
		USR = row.getString(2);
		SUSI = row.getString(3);
		SIMO = row.getString(4);
		SCAL = row.getString(5);
		SNAM = row.getString(6);
		SCGTDEC = row.getString(7);
		SLA = row.getDouble(8);
		SLO = row.getDouble(9);
		// Speed and heading arrive as strings and are converted with StringUtils.stringToDouble;
		// the heading is null-checked below.
		SSOG = StringUtils.stringToDouble(row.getString(10));
		STHD = StringUtils.stringToDouble(row.getString(11));
		
		// Subtracts 360 once, so 365 becomes 5 and 360 becomes 0.
		if (STHD != null && STHD >= 360) {
			STHD -= 360;
		}
		
		SST = row.getString(12);
		// Index 13 is not read.
		SDST = row.getString(14);
				
		// Source and distance need at least 17 elements; otherwise both stay null, so isNOAA
		// returns false and getDistanceFromMe returns null.
		if (row.length() > 16) {
			SSOURCE = row.getString(15);
			distanceFromMe = StringUtils.stringToDouble(row.getString(16));
		}
		
		// SLA, SLO
		location = new LatLng(SLA, SLO);
		lastSeen = System.currentTimeMillis();

		// Reset delta to start over one move
		// when is new object pulled from response deltas
		// need to be nulled
		deltaLat = null;
		deltaLon = null;

		prevLocation = null;
		prevSCH = null;

		// marks a freshly parsed ship
		flags = ALTER_NEW;
	}
	
	/**
	 * Returns an empty string instead of an empty or null call sign.
	 */
	public String formatCallSign() {
		return StringUtils.isEmpty(SCAL) ? "" : SCAL;
	}
	
	public String formatORGDST() {
		if (!StringUtils.isEmpty(SDST))
			return SDST;
		return "";	
	}
	
	public String formatSpd(boolean thousandSeparator) {
		return NumericUtils.formatSpd(SSOG, true);
	}
	
	/**
	 * True when the status is empty or equals either listed status string.
	 */
	public boolean isGroundShip() {
		return StringUtils.isEmpty(SST) || SST.equals("2Aground") || SST.equals("0Unknown"); 
	}
	
	public boolean isNOAA() {
		return !StringUtils.isEmpty(SSOURCE) && SSOURCE.equals("NOAA");
	}
	
	public Double getDistanceFromMe() {
		return distanceFromMe;
	}
	
	/**
	 * Converted with NumericUtils.MILES_TO_KM from distanceFromMe, which is null when the row had
	 * 17 or fewer elements.
	 */
	public Integer getDistanceFromMeKm() {
		return NumericUtils.MILES_TO_KM(distanceFromMe);
	}

	public ArrayList<TrackEntity> getTracks() {
		return tracks;
	}

	public void setTracks(ArrayList<TrackEntity> tracks) {
		this.tracks = tracks;
	}
}
