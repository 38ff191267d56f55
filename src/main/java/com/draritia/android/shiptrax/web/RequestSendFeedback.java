/*
 * Posts a feedback form with name, email, comment, app version and app=android to a fixed
 * endpoint. It logs the reply and returns it unchanged as the result.
 */
package com.draritia.android.shiptrax.web;

import com.draritia.android.shiptrax.utils.Logger;

public class RequestSendFeedback extends RequestTaskBase {
	private static final String REQ_URL = "http://www.trackerapi.example/app_ios_process_feedback.php";
	
	// form params
	private String name;
	private String email;
	private String comment;
	private String version;
	
	public RequestSendFeedback(IRequestCallbackSimple callback, String name, String email, String comment, String version) {
		super(KEY_SEND_FEEDBACK, callback);
		this.name = name;
		this.email = email;
		this.comment = comment;
		this.version = version;
	}

	@Override
	public String doBackgroundWork(String... message) throws Exception {
		// Each user value is URL-encoded; a null value is appended as the text null, because
		// encodeParam returns null for it.
		String post = "name=" + encodeParam(name) + "&email=" + encodeParam(email) + "&app=android&version="
				+ encodeParam(version) + "&feedback=" + encodeParam(comment);
		// doPostSimple appends the device parameters and throws IOException on any non-200 status,
		// which reaches the callback's onError.
		String responseString = doPostSimple(REQ_URL, post);

		return validateResponse(responseString); 
	}

	private String validateResponse(String data) throws Exception{
		
		Logger.debug("RB24", "RequestSendFeedback resp: " + data);
		
		return data;
	}
}
