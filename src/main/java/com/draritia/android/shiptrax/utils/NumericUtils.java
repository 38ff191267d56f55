package com.draritia.android.shiptrax.utils;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Number formatting in the units picked in the settings. The server sends speeds in knots,
 * distances in nautical miles and lengths in metres.
 */
public class NumericUtils {

	/**
	 * A labelled icon is redrawn when the heading turns by this many degrees or more.
	 */
	public static final double HEADING_STEP = 10.0;

	private static final double NM_TO_KM = 1.852;
	private static final double NM_TO_MI = 1.150779;
	private static final double M_TO_FT = 3.28084;

	// Indexed by AppConstants.TRAN_SPEED, TRAN_DISTANCE and TRAN_ALTITUDE.
	private static final String[] SPEED_UNITS = {"kn", "km/h", "mph"};
	private static final String[] DISTANCE_UNITS = {"nm", "km", "mi"};
	private static final String[] LENGTH_UNITS = {"m", "ft"};

	public static boolean isEqual(Double value1, Double value2) {
		if (value1 == null || value2 == null)
			return value1 == value2;
		return value1.doubleValue() == value2.doubleValue();
	}

	/**
	 * True when the headings are less than HEADING_STEP apart, going round the shorter way:
	 * 359 and 3 are 4 degrees apart.
	 */
	public static boolean isEqualHeading(Double heading1, Double heading2) {
		if (heading1 == null || heading2 == null)
			return heading1 == heading2;
		double diff = Math.abs(heading1 - heading2) % 360.0;
		if (diff > 180.0)
			diff = 360.0 - diff;
		return diff < HEADING_STEP;
	}

	/**
	 * Knots in the speed unit of the settings, one decimal: 12.5 knots give "23.2 km/h". Empty
	 * for null.
	 */
	public static String formatSpd(Double knots, boolean withUnit) {
		if (knots == null)
			return "";
		int unit = unitIndex(AppConstants.TRAN_SPEED, SPEED_UNITS);
		return withUnit(String.format(Locale.US, "%.1f", fromNauticalMiles(knots, unit)), SPEED_UNITS[unit], withUnit);
	}

	/**
	 * Nautical miles in the distance unit of the settings, with one decimal when withDecimal is
	 * set and as a whole number otherwise. Empty for null.
	 */
	public static String formatDist(Double miles, boolean withUnit, boolean withDecimal) {
		if (miles == null)
			return "";
		int unit = unitIndex(AppConstants.TRAN_DISTANCE, DISTANCE_UNITS);
		double value = fromNauticalMiles(miles, unit);
		String text = withDecimal ? String.format(Locale.US, "%.1f", value)
				: String.valueOf(Math.round(value));
		return withUnit(text, DISTANCE_UNITS[unit], withUnit);
	}

	/**
	 * Metres in the length unit of the settings, whole, with the unit: 180 gives "180 m" or
	 * "591 ft". Empty for null.
	 */
	public static String formatLen(Double metres) {
		if (metres == null)
			return "";
		int unit = unitIndex(AppConstants.TRAN_ALTITUDE, LENGTH_UNITS);
		double value = unit == 1 ? metres * M_TO_FT : metres;
		return withUnit(String.valueOf(Math.round(value)), LENGTH_UNITS[unit], true);
	}

	/**
	 * The status code without its leading digit: "4Underway" gives "Underway".
	 */
	public static String formatStatus(String sst) {
		if (StringUtils.isEmpty(sst))
			return "";
		if (Character.isDigit(sst.charAt(0)))
			return sst.substring(1);
		return sst;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Nautical miles to whole kilometres; null for null.
	 */
	public static Integer MILES_TO_KM(Double miles) {
		if (miles == null)
			return null;
		return (int) Math.round(miles * NM_TO_KM);
	}

	/**
	 * Nautical miles (or knots) in unit 0 (the same), 1 (km, km/h) or 2 (statute miles, mph).
	 */
	private static double fromNauticalMiles(double value, int unit) {
		return unit == 1 ? value * NM_TO_KM : unit == 2 ? value * NM_TO_MI : value;
	}

	private static int unitIndex(Integer index, String[] units) {
		if (index == null || index < 0 || index >= units.length)
			return 0;
		return index;
	}

	private static String withUnit(String value, String unit, boolean withUnit) {
		return withUnit ? value + " " + unit : value;
	}
}
