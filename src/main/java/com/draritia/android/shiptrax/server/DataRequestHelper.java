/*
 * Polls the server for ship data on a repeating delay, using a Handler bound to the constructing
 * thread's Looper. On each cycle, requestShipsData asks the listener for the map boundary and
 * starts a RequestTaskSetDataFilter, which calls back here. Both onComplete and onError queue the
 * next cycle after period milliseconds. requestDataDelay and stop share a lock, so cancelling the
 * pending runnable and the active task and then posting happen together.
 */
package com.draritia.android.shiptrax.server;

import android.os.Handler;

import com.draritia.android.shiptrax.interfaces.IProcessComplete;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.TaskManager;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestTaskSetDataFilter;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class DataRequestHelper implements IRequestCallbackSimple {
	
	private Integer period;
	private ReentrantLock lock;
	private Handler postHandler;
	private RequestTaskSetDataFilter activeTask;
	private IServerCallbackListener listener;
	
	public DataRequestHelper(IServerCallbackListener listener, Integer period) {
		this.listener = listener;
		// The value is taken in seconds and stored in milliseconds, so 30 becomes 30000; setPeriod
		// converts the same way and takes effect at the next reschedule.
		this.period = period * 1000;
		lock = new ReentrantLock();
		postHandler = new Handler();
	}
	
	@Override
	public void onStart(int key) {
		listener.setProgressBar(true);
	}

	@Override
	public void onComplete(int key, String result) {
		listener.setProgressBar(false);
		// The next poll is queued before parsing, so a malformed response still keeps the loop
		// going.
		requestDataDelay(period);
		try {
			JSONArray data = new JSONArray(result);
			listener.onDataReceived(data, new IProcessComplete() {
				@Override
				public void onProcessComplete() {
					Logger.debug("RB24", "Data request full processed");
				}
			});
		} catch (JSONException e) {
			Logger.debug("DATA", "DataRequestHelper array error " + e.getMessage());
			listener.setProgressBar(false);
		}
	}

	@Override
	public void onError(int key, String errorMessage) {
		listener.setProgressBar(false);
		requestDataDelay(period);
		Logger.debug("DATA", "Get data error " + errorMessage);
	}
	
	private void cancelIfRunning() {
		// Removing the queued runnable first keeps repeated calls from stacking up several pending
		// polls.
		postHandler.removeCallbacks(requestShipsData);
		if (activeTask != null) {
			activeTask.cancel();
			activeTask = null;
		}
	}

	public void setPeriod(Integer newPeriod) {
		period = newPeriod * 1000;
	}
	
	/**
	 * The delay is in milliseconds; internal callers pass period, which is already converted.
	 */
	public void requestDataDelay(long delay) {
		lock.lock();
		try {
			cancelIfRunning();
			postHandler.postDelayed(requestShipsData, delay);
		} finally {
			lock.unlock();
		}
	}
	
	public void stop() {
		lock.lock();
		try {
			cancelIfRunning();
		} finally {
			lock.unlock();
		}
	}
	
	private Runnable requestShipsData = new Runnable() {
		@Override
	    public void run() {
			String data = null;
			try {
				data = listener.getMapBoundary();
			} catch (Exception e) {
				Logger.debug("DATA", "error executing getMapBoundary " + e.getMessage());
			}
	    	// When the boundary is null or throws, no task starts and so no callback reschedules;
	    	// polling stops until requestDataDelay runs again.
	    	if (data != null) {
	    		Logger.debug("DATA", "Request ships");
    			activeTask = new RequestTaskSetDataFilter(DataRequestHelper.this, data);
    			TaskManager.execute(activeTask);
    		}
    	}
    };
}
