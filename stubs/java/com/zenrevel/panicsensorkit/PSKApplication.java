/*
 * Stand-in for the AR SDK's application class (the SDK itself can't be had here): keeps the
 * application context that PSKSensorManager takes its system services from.
 */
package com.zenrevel.panicsensorkit;

import android.app.Application;
import android.content.Context;

public class PSKApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
