package com.draritia.android.shiptrax.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Null for an empty text or one that is not a number.
	 */
	public static Double stringToDouble(String value) {
		if (isEmpty(value))
			return null;
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Joins the non-empty parts with the separator: join(", ", "12 kn", "", "Moored") gives
	 * "12 kn, Moored".
	 */
	public static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (isEmpty(part))
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Manufacturer and model, URL-encoded for a form body.
	 */
	public static String getDeviceName() {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String name = model.startsWith(manufacturer) ? model : join(" ", manufacturer, model);
		return encode(name);
	}

	/**
	 * Android release, URL-encoded for a form body.
	 */
	public static String getDeviceVersion() {
		return encode(Build.VERSION.RELEASE);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
