/*
 * Sends a guest init request with an email and password and reports the outcome through
 * onUserInitialized. Only the latest request is tracked, and starting a new one cancels the
 * previous task. Any completion counts as success whatever the response body says. Any error
 * counts as failure, and a toast is shown only for messages that start with "900 -".
 */
package com.draritia.android.shiptrax.server;

import android.widget.Toast;

import com.draritia.android.shiptrax.DraritiaApplication;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.TaskManager;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestTaskGuestInit;

public class UserInitController implements IRequestCallbackSimple {

	private IServerCallbackListener listener;
	private RequestTaskGuestInit currentTask;
	
	public UserInitController(IServerCallbackListener listener) {
		this.listener = listener;
	}
	
	public void initializeConnection(String email, String password) {
		Logger.debug("RB24", "UserInitController.initializeConnection");
		
		if (currentTask != null) {
			Logger.debug("RB24", "UserInitController already running - cancelling prev.");
			currentTask.cancel();
		}
		
		currentTask = new RequestTaskGuestInit(this, email, password);
		TaskManager.execute(currentTask);

	}

	@Override
	public void onStart(int key) { 
		//usually nothing happens on task start
	}

	@Override
	public void onComplete(int key, String string) {
		currentTask = null;
		// The response string is ignored; reaching onComplete alone reports success.
		listener.onUserInitialized(true);
	}

	@Override
	public void onError(int key, String errorMessage) {
		currentTask = null;
		
		// The null check guards startsWith; other error messages produce no toast and only reach
		// the listener as failure.
		if (errorMessage != null && errorMessage.startsWith("900 -")) {
			// The application context lets the toast show without an Activity reference.
			Toast.makeText(DraritiaApplication.getAppContext(), "Error connecting to server, please try later", Toast.LENGTH_LONG).show();
		}
		
		listener.onUserInitialized(false);
	}
}
