/*
 * Sends a URL-encoded keyword with the shared token to the marine_search endpoint, then logs the
 * reply and returns it unchanged.
 */
package com.draritia.android.shiptrax.web;

import com.draritia.android.shiptrax.utils.Logger;

/**
 * Process search queries
 */
public class RequestTaskGetSearch extends RequestTaskBase
	{
	private static final String	REQ_API_KEY		= "marine_search";

	private String	keyword="";

	public RequestTaskGetSearch(IRequestCallbackSimple callback, String keyword)
		{
		super(KEY_GET_SEARCH, callback);
		this.keyword = keyword;
		}

	@Override
	public String doBackgroundWork(String... message) throws Exception
		{
		String responseString;

		// Example: the keyword "sea star" is sent as keywords=sea+star.
		String post = "token=" + tokenValue + "&keywords=" + encodeParam(keyword);
		responseString = doPostSimple(RB24_HOST + REQ_API_KEY, post);
		return validateResponse(responseString);
		}

	/**
	 * Only logs; any 200 reply counts as success whatever its content.
	 */
	private String validateResponse(String data) throws Exception
		{
		Logger.debug("RB24", "Search "+data);
		return data;
		}
	}
