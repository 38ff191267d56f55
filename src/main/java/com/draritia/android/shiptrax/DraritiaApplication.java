package com.draritia.android.shiptrax;

import android.content.Context;

import com.draritia.android.shiptrax.utils.CustomExceptionHandler;
import com.zenrevel.panicsensorkit.PSKApplication;

/**
 * Application class of the manifest; keeps the application context for the classes that have none
 * of their own.
 */
public class DraritiaApplication extends PSKApplication {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(getApplicationContext());
		CustomExceptionHandler.installHandler();
	}

	public static void setAppContext(Context appContext) {
		context = appContext;
	}

	public static Context getAppContext() {
		return context;
	}
}
