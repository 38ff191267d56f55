/*
 * Posts the shared token and a URL-encoded keyword to the autocomplete endpoint. It returns the
 * raw reply for the callback to parse.
 */
package com.draritia.android.shiptrax.web;

/**
 * Process autocomplete queries
 */
public class RequestTaskGetAutoComplete extends RequestTaskBase
	{
	private static final String	REQ_API_KEY		= "marine_autocomplete";

	private String	keyword="";

	public RequestTaskGetAutoComplete(IRequestCallbackSimple callback, String keyword)
		{
		super(KEY_GET_AUTOCOMPLETE, callback);
		this.keyword = keyword;
		}

	@Override
	public String doBackgroundWork(String... message) throws Exception
		{
		String responseString;

		String post = "token=" + tokenValue + "&keywords=" + encodeParam(keyword);
		// A non-200 reply throws in doPostSimple and reaches onError instead of onComplete.
		responseString = doPostSimple(RB24_HOST + REQ_API_KEY, post);
		return validateResponse(responseString);
		}

	private String validateResponse(String data) throws Exception
		{
		return data;
		}
	}
