/*
 * Obtains the session token that the other requests send. With both email and password set, it
 * authenticates against the SSL host: validateAccount stores the account type and favorites, and
 * validateToken stores the token. A failure throws UserInitException or TokenException to
 * doInBackground. Without credentials it calls guest_init, marks the account as not linked and
 * stores that token. Either way the token goes into the shared static tokenValue.
 */
package com.draritia.android.shiptrax.web;

import com.draritia.android.shiptrax.adapters.FavouritesAdapter;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.draritia.android.shiptrax.utils.TokenException;
import com.draritia.android.shiptrax.utils.UserInitException;

import org.json.JSONObject;

/**
 * Process Guest request
 * Sets up token value for further interaction with server
 */
public class RequestTaskGuestInit extends RequestTaskBase
	{
	private static final String	REQ_API_KEY_AUTH	= "auth";
	private static final String	REQ_API_KEY_USER	= "guest_init";

	// json values
	private static final String	VALUE_SUCCESS		= "success";
	private static final String	VALUE_ERROR			= "error";
	private static final String	VALUE_ACCOUNT_TYPE	= "account_type";
	private static final String	VALUE_FAVORITES		= "favorites";
	private static final String	VALUE_TOKEN			= "token";

	private String	email;
	private String	password;

	public RequestTaskGuestInit(IRequestCallbackSimple callback, String email, String password)
		{
		super(KEY_GUEST_INIT, callback);
		this.email = email;
		this.password = password;
		}

	@Override
	public String doBackgroundWork(String... message) throws Exception
		{
		String responseString;

		// validateAccount either returns true or throws, so with credentials the guest path below
		// is never reached.
		if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password))
			{
			// request for user authorization
			responseString = doPostSimple(RB24_HOST_SSL + REQ_API_KEY_AUTH,
					"u=" + encodeParam(email) + "&p=" + encodeParam(password) + "&r=false");
			// get account info and favorites
			if (validateAccount(responseString))
				{
				// put and validate user info if request was successful
				validateToken(responseString);
				// Returns the auth reply itself, token included.
				return responseString;
				}
			}

		// guest access
		responseString = doPostSimple(RB24_HOST + REQ_API_KEY_USER, null);
		// Set before validateToken, so the type stays not linked even if the token check then
		// fails.
		AppConstants.USER_ACCOUNT_TYPE = AppConstants.AccountTypeEnum.AT_NOT_LINKED;
		return validateToken(responseString);
		}

	private boolean validateAccount(String data) throws Exception
		{
		Logger.debug("LOG", "Account response received");
		// A missing or false success throws with the server's error text; if error is absent,
		// getString throws JSONException, which becomes a 900 error.
		JSONObject json = new JSONObject(data);
		// in case of error
		if (json.isNull(VALUE_SUCCESS) || !json.getBoolean(VALUE_SUCCESS))
			{
			throw new UserInitException(json.getString(VALUE_ERROR));
			}
		// account type
		String accountTypeString = json.getString(VALUE_ACCOUNT_TYPE);
		AppConstants.AccountTypeEnum accountType = AppConstants.AccountTypeEnum.findByCode(accountTypeString);
		// A type code that findByCode does not know is rejected rather than given a default.
		if (accountType == null)
			{
			throw new UserInitException("Unknown account type " + accountTypeString);
			}
		AppConstants.USER_ACCOUNT_TYPE = accountType;
		// favorites
		if (!json.isNull(VALUE_FAVORITES))
			{
			FavouritesAdapter.setAccountFavorites(json.getJSONArray(VALUE_FAVORITES));
			}
		return true;
		}

	private String validateToken(String data) throws Exception
		{
		Logger.debug("LOG", "Logon data received");
		// Cleared first so a reply without a token leaves no stale token from an earlier login.
		tokenValue = null;
		JSONObject json = new JSONObject(data);
		// A missing or JSON-null token throws TokenException, which reaches the callback through
		// onError.
		if (json.isNull(VALUE_TOKEN))
			{
			throw new TokenException("Can't connect to the server, please try again later");
			}
		tokenValue = json.getString(VALUE_TOKEN);
		return data;
		}
	}
