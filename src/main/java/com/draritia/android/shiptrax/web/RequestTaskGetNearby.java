/*
 * Asks the nearby_ship endpoint for ships around a map position. It sends the shared token,
 * latitude, longitude and AppConstants.NEARBY_RADIUS_MAX as the radius, and returns the reply
 * unchanged.
 */
package com.draritia.android.shiptrax.web;

import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Logger;

/**
 * Process search by map coordinates
 */
public class RequestTaskGetNearby extends RequestTaskBase
	{
	private static final String	REQ_API_KEY	= "nearby_ship";	// in fact: get list of ships by params

	private double				latitude	= 0d;
	private double				longitude	= 0d;

	public RequestTaskGetNearby(IRequestCallbackSimple callback, double latitude, double longitude)
	{
		super(KEY_GET_NEARBY, callback);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String doBackgroundWork(String... message) throws Exception
		{
		String responseString;

		// The doubles use Java's default formatting, so 51.5 is sent as 51.5 but 0.0001 as 1.0E-4.
		String post = "token=" + tokenValue + "&lat=" + latitude + "&lon=" + longitude + "&radius=" + AppConstants.NEARBY_RADIUS_MAX;
		responseString = doPostSimple(RB24_HOST + REQ_API_KEY, post);
		// Logged only after the post returns, so a failed post logs nothing here.
		Logger.debug("LOG", "Nearby request: lat=" + latitude + "&lon=" + longitude + "&radius=" + AppConstants.NEARBY_RADIUS_MAX);
		return validateResponse(responseString);
		}

	private String validateResponse(String data) throws Exception
		{
		return data;
		}
	}
