/*
 * Runs a request task later by posting its execute() call to a Handler on the calling thread's
 * Looper.
 */
package com.draritia.android.shiptrax.utils;

import android.os.Handler;

import com.draritia.android.shiptrax.web.RequestTaskBase;

public class TaskManager {
    public static void execute(final RequestTaskBase task) {
	new Handler().post(new Runnable() {

	    @Override
	    public void run() {
		task.execute();
	    }
	});
    }
}
