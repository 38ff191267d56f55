/*
 * Stand-in for the licence service's client library (the service can't be had here). No
 * licence can be had here, so every check is answered "not licensed", by a post to the main
 * looper. It takes no key.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/**
	 * Drops the answers not yet given.
	 */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
