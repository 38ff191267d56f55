/*
 * Sends a marine data filter to the remote API as a POST and returns the raw reply. The
 * constructor stores the filter, and doBackgroundWork posts it URL-encoded together with the
 * shared tokenValue.
 */
package com.draritia.android.shiptrax.web;

public class RequestTaskSetDataFilter extends RequestTaskBase {
	private static final String	REQ_API_KEY = "marine_data_filter";

	//======================================================================
	private String filter;
	//======================================================================
	public RequestTaskSetDataFilter(IRequestCallbackSimple callback, String filter) {
		super(KEY_GET_DATA, callback);
		this.filter = filter;
	}
	//======================================================================
	@Override
	public String doBackgroundWork(String... args) throws Exception {
		String responseString = doPostSimple("http://www.shipdata.example/APIv2/" + REQ_API_KEY, "token=" + tokenValue + "&params=" + encodeParam(filter));
		return validateResponse(responseString);
	}
	//======================================================================
	private String validateResponse(String data) throws Exception {
		// Every reply is accepted as is, with no parsing or error check, so the caller receives
		// whatever text the server sent.
		return data;
	}
}
//==========================================================================
