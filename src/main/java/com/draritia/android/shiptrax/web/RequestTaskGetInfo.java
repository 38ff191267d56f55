/*
 * Fetches information on one ship by id with the shared token. It returns the raw reply prefixed
 * with that id.
 */
package com.draritia.android.shiptrax.web;

/**
 * Process Information about ship
 */
public class RequestTaskGetInfo extends RequestTaskBase
	{
	private static final String	REQ_API_KEY		= "shipinfo";

	private Integer	shipID=0;

	public RequestTaskGetInfo(IRequestCallbackSimple callback, Integer shipID)
		{
		super(KEY_GET_INFO, callback);
		this.shipID = shipID;
		}

	@Override
	public String doBackgroundWork(String... message) throws Exception
		{
		String responseString;

		String post = "token=" + tokenValue + "&sid=" + shipID;
		responseString = doPostSimple(RB24_HOST + REQ_API_KEY, post);
		return validateResponse(responseString);
		}

	/**
	 * Example: id 42 and body {"a":1} return 42@{"a":1}, so the result carries the id it was
	 * requested for.
	 */
	private String validateResponse(String data) throws Exception
		{
		// add shipID to retain current 
		return shipID + "@" + data;
		}
	}
