/*
 * Central static values: fixed limits, delays and fragment indexes, two lookup enums, and mutable
 * static fields that hold the running app's preferences. AppSettings overwrites the preference
 * fields from stored values when it is constructed, so until then they hold the defaults written
 * here. Other code reads these fields directly, so changing one changes behaviour app-wide.
 */
package com.draritia.android.shiptrax.utils;

public class AppConstants {

	 /**
	  * Pairs a lookup code with a display label; findByCode maps a code string back to its
	  * constant.
	  */
	 public enum AccountTypeEnum {
		AT_NOT_LINKED("guest", "Not linked"),
		AT_FREE("free"	,"Free Account"),
		/**
		 * AT_PRO uses the code "elite" while AT_ELITE uses "elite_feeder", so a lookup of "elite"
		 * yields AT_PRO.
		 */
		AT_PRO("elite"	,"Pro Account"),
		AT_ELITE("elite_feeder"	,"Elite Account");
		
		private String code;	
		private String value;
		
		AccountTypeEnum(String code,String value) {
	        this.code = code;
	        this.value = value;
	    }
		
		public String getCode() {
	        return code;
	    }
		public String getValue() {
	        return value;
	    }
		
		/**
		 * Linear scan comparing with equals, so matching is exact and case-sensitive; an unknown
		 * or null code returns null, which callers must handle.
		 */
		public static AccountTypeEnum findByCode(String lookupCode) {
			 
	    	for (AccountTypeEnum v : values() ) {

	    		if ( v.getCode().equals( lookupCode ) ) {
	    			  return v;
	    		}
	    	}
	 
	    	return null;
	    }
	} 
	
	 /**
	  * Each status carries a code string and the name of the icon drawn for it; several statuses
	  * share an icon, e.g. NA, AGROUND and MOORED all use "moored".
	  */
	 public enum ShipStatusEnum {
			NA("0NA",			"moored"), // Not Available
			UNKNOWN("0Unknown",	"moored"),
			AGROUND("2Aground",	"moored"),
			CONTRAINED("2Contrained",	"moored"),
			FISHING("2Fishing",	"moving"),
			RESTRICTED("2Restricted",	"moving"), // Restricted maneuverability
			UNCOMMANDED("2Uncommanded",	"moving"), // Uncommanded = Unmanageable
			SAILING("4Sailing",	"moving"), // Under Way Sailing
			ANCHORED("3Anchored",	"anchored"),
			MOORED("3Moored",	"moored"), // Moored to a fixed object.
			UNDERWAY("4Underway","moving"); // Under Way Using Engine
		 			
			
			private String code;	
			private String iconName;
			
			ShipStatusEnum(String code,String iconName) {
		        this.code = code;
		        this.iconName = iconName;
		    }
			
			public String getCode() {
		        return code;
		    }
			public String getIconName() {
		        return iconName;
		    }

			/**
			 * Same exact, case-sensitive scan as AccountTypeEnum.findByCode; returns null when
			 * nothing matches, including for null input.
			 */
			public static ShipStatusEnum findByCode(String lookupCode) {
				 
		    	for (ShipStatusEnum v : values() ) {
		 
		    		if ( v.getCode().equals( lookupCode ) ) {
		    			  return v;
		    		}
		    	}
		 
		    	return null;
		    }
		} 
	
	
	public static final int DATA_RESULTS_ID = 1;
	public static final String VALUE_NA = "N/A";
	public static final long SHIPS_UPDATE_DELAY = 500;
	public static final long SEARCH_REQUEST_DELAY = 2000;
	public static final int MAX_DATA_RECORDS = 800;
	public static final long MAP_UPDATE_DELAY = 2000;
	public static final long GPS_LOCATION_UPDATE_TIME =10 * 1000; // 10 seconds


	public static final int MAP_LOAD_TIMEOUT = 10;

		
	/**
	 * Not final: AppSettings replaces it with a stored value at startup, and
	 * setTimeoutToRemoveMarker updates it in place.
	 */
	public static int TIMEOUT_TO_REMOVE_MARKER = 120*1000; // 2 minutes
	public static Integer DATA_REQUEST_TIMEOUT = 30; // seconds
	public static Integer NEARBY_REQUEST_TIMEOUT = 5 * 1000;
	
	/**
	 * Compared with the stored run checkpoint in AppSettings; when they differ, the one-time setup
	 * there runs and this number is stored.
	 */
	public static int RUN_CHECKPOINT  = 1;
	
	/**
	 * Default 1.8; on first run AppSettings lowers it to 1.0 for screens with density below 3.0,
	 * and a stored icon-scale preference overrides both.
	 */
	public static Float IMAGE_SCALE = 1.8f;
	
	// int. max number of simultaneously visible ships to show label title
	public static int MAX_SHIPS_WITH_LABEL  = 20;

	
	public static final int MAX_SEARCH_ITEMS = 100;

	public static final float ZOOM_THRESHOLD = 5.0f;
		
	public static Integer NEARBY_RADIUS_MIN = 0;
	public static Integer NEARBY_RADIUS_MAX = 100;
	/**
	 * The current radius sits within the MIN..MAX pair above; AppSettings loads it from
	 * preferences and saveNearbyRadius writes it back.
	 */
	public static Integer NEARBY_RADIUS = 100;
	
	public static Integer RADAR_NEARBY_RADIUS_MIN = 0;
	public static Integer RADAR_NEARBY_RADIUS_MAX = 100;
	public static Integer RADAR_NEARBY_RADIUS = 50;	
		
	public static Integer ALTITUDE_HEIGHT_STEP = 200; // feets	

	/**
	 * Index into SHIP_TYPES, whose element 0 is "unspecified".
	 */
	public static int UNSPECIFIED_SHIP_INDEX = 0;
	public static String[] SHIP_TYPES = {"unspecified","cargo","highspeedcraft","passenger","pleasure","tanker","tug"};
	
	public static AccountTypeEnum USER_ACCOUNT_TYPE = AccountTypeEnum.AT_NOT_LINKED;
	
	// Apps preferences. Beginning
	public static boolean ALLOW_ANIMATION = true;
	public static boolean ALLOW_LOCATION = true;
	public static boolean ALLOW_SHIP_TITLE = true;

	
	/**
	 * Overwritten by AppSettings from string preferences parsed to int.
	 */
	public static Integer MAP_TYPE_INDEX = 1;
	public static Integer TIME_ZONE_INDEX = 2;
	
	public static Integer TRAN_ALTITUDE = 0;
	public static Integer TRAN_SPEED = 0;
	public static Integer TRAN_DISTANCE = 0;
	
	public static String DESIGNATOR_ICAO = "ICAO";
	public static String DESIGNATOR_IATA = "IATA";
	/**
	 * Defaults to ICAO; AppSettings may replace it with a stored string, and isICAO compares it
	 * against DESIGNATOR_ICAO.
	 */
	public static String FLIGHT_DESIGNATOR = DESIGNATOR_ICAO;
	
	public static boolean ALLOW_PREVENT_SLEEP = true;
	public static boolean ALLOW_DETAILED_ICONS = true;
	
	// Apps preferences. End
	
	public static boolean isPRO = false;
	public static boolean isFREE = false;
	
	public static String deviceId = "device_id";
	
	public static final int ANIMATION_TIMEOUT = 1000; // 1 sec
	public static final int MAX_ANIMATED_SHIPS = 100;
	public static final int MAX_NEWS_ITEMS_STORE = 500;
	public static final int MAX_NEWS_ITEMS_SHOW = 20;
	public static final int SKIP_DATA_COMMENTS = 2;
	public static final int FT_NONE = 0;
	public static final int FT_CALLSIGN = 1;
	public static final int FT_MODES = 2;
	public static final int FT_REGISTRATION = 3;

	
	public final static int  FRAGMENT_NEARBY = 0;
	public static final int FRAGMENT_AUGMENTED = 1;
	public static final int FRAGMENT_SHARE = 2;
	public static final int FRAGMENT_FEEDBACK = 3;
	public static final int FRAGMENT_SETTINGS = 4;
	public static final int FRAGMENT_ABOUT = 5;
	public static final int FRAGMENT_FAVOURITES = 6;
	public static final int FRAGMENT_SEARCH = 7;		
	public static final int FRAGMENT_MAP = 8;
	
	/**
	 * Has the same value as FRAGMENT_ABOUT.
	 */
	public static final int FRAGMENT_LAST_VISIBLE_ITEM = 5;
	

	/**
	 * Exact, case-sensitive comparison, so a stored "icao" would not count as ICAO.
	 */
	public static boolean isICAO() {
		return FLIGHT_DESIGNATOR.equals(DESIGNATOR_ICAO);
	}
}
