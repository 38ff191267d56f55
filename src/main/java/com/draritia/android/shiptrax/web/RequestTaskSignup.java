/*
 * Registers a new account by posting the email, password and current token, then parses the JSON
 * reply. doBackgroundWork calls validateAccount first. It either throws or sets the account type
 * to free and loads any favorites that came back. validateToken then replaces the shared
 * tokenValue with the one in the reply. A missing success or token field surfaces as a
 * UserInitException, so the raw JSON string is returned only when both checks pass.
 */
package com.draritia.android.shiptrax.web;

import com.draritia.android.shiptrax.adapters.FavouritesAdapter;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.UserInitException;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestTaskSignup extends RequestTaskBase {
	private static final String	REQ_API_KEY_SIGNUP	= "app_signup";
	private static final String	VALUE_ERROR			= "error";
	private static final String	VALUE_SUCCESS		= "success";
	private static final String	VALUE_FAVORITES		= "favorites";
	private static final String	VALUE_TOKEN			= "token";
	private String email;
	private String password;
	//======================================================================
	public RequestTaskSignup(IRequestCallbackSimple callback, String email, String password) {
		super(KEY_SIGNUP, callback);
		this.email = email;
		this.password = password;
	}
	//======================================================================
	@Override
	public String doBackgroundWork(String... args) throws Exception {
		String responseString = doPostSimple("https://www.shipdata.example/APIv2/" + REQ_API_KEY_SIGNUP, "email=" + encodeParam(email) + "&password=" + encodeParam(password) + "&token=" + encodeParam(tokenValue));

		// validateAccount returns true or throws, so validateToken runs after every signup that
		// did not fail.
		if (validateAccount(responseString)) {
			responseString = validateToken(responseString);
		}

		return responseString;
	}
	//======================================================================
	protected static String encodeParam(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null argument into the text "null", so a null value is encoded
		// rather than failing. For example, "a b@c" becomes "a+b%40c".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	//======================================================================
	private boolean validateAccount(String data) throws Exception {
		Logger.debug("LOG", "Account Signup: response received");
		JSONObject json = new JSONObject(data);

		// check if the signup succeeded
		if (json.isNull(VALUE_SUCCESS)) {
			// isNull is true both for an absent key and for a JSON null. getString on the error
			// field throws JSONException if the server sent no error text either.
			throw new UserInitException(json.getString(VALUE_ERROR));
		}
		AppConstants.USER_ACCOUNT_TYPE = AppConstants.AccountTypeEnum.AT_FREE;

		//set user favorites
		if (!json.isNull(VALUE_FAVORITES)) {
			FavouritesAdapter.setAccountFavorites(json.getJSONArray(VALUE_FAVORITES));
		}

		return true;
	}
	//======================================================================
	private String validateToken(String data) throws Exception {
		// The token is cleared first, so a reply without a token leaves no stale token behind when
		// the exception below propagates.
		tokenValue = null;
		JSONObject json = new JSONObject(data);
		if (json.isNull(VALUE_TOKEN)) {
			throw new UserInitException("100 - Token parameter not found");
		}
		tokenValue = json.getString(VALUE_TOKEN);
		return data;
	}
}
