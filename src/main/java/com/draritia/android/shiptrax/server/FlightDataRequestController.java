/*
 * Base class for requests where only one runs at a time. run cancels any task still in flight,
 * asks the subclass for a new one through prepareNewTask, and executes it with TaskManager. The
 * task reports back through the IRequestCallbackSimple methods, and both onComplete and onError
 * clear currentTask. The subclasses shown call super first, then parse the result and forward it
 * to their own listener.
 */
package com.draritia.android.shiptrax.server;

import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.TaskManager;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestTaskBase;

public abstract class FlightDataRequestController<T> implements IRequestCallbackSimple {

	protected RequestTaskBase currentTask = null;
	
	public void run(T parameter) {
		Logger.debug("RB24", this.getClass().getName() + ".run for " + parameter.toString());
		// A task still referenced here has not reached onComplete or onError, so it is cancelled
		// before being replaced.
		if (currentTask != null) {
			Logger.debug("RB24", this.getClass().getName() + ".already running - cancelling prev.");
			currentTask.cancel();
		}
		
		// A null from prepareNewTask is tolerated: nothing executes and currentTask stays null.
		currentTask = prepareNewTask(parameter);
		
		if (currentTask != null) {
			TaskManager.execute(currentTask);
		}
	}
	
	@Override
	public void onError(int key, String errorMessage) {
		Logger.debug("RB24", this.getClass().getName() + ".error " + errorMessage);
		currentTask = null;
	}
	
	@Override
	public void onStart(int key) { 
		//usually nothing happens on task start
	}
	
	@Override
	public void onComplete(int key, String result) {
		currentTask = null;
	}
	
	protected abstract RequestTaskBase prepareNewTask(T parameter); 
	
}
