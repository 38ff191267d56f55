/*
 * Runs the LicenseChecker check with a callback. A granted licence is only logged, while a refusal
 * or an error in the check shows a dialog that cannot be cancelled and whose Close button finishes
 * the activity. doClose passes onDestroy on to the checker and belongs in the activity's teardown.
 */
package com.draritia.android.shiptrax.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draritia.android.shiptrax.R;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Licence check of the pro build: a refused licence shows a dialog that closes the activity.
 */
public class LicenseHelper {

	private Activity activity;
	private LicenseChecker checker;

	public LicenseHelper(Activity activity) {
		this.activity = activity;
		this.checker = new LicenseChecker(activity);
	}

	public void doCheck() {
		Logger.debug("LICENSE", "Checking licence");
		checker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				Logger.debug("LICENSE", "Licensed " + reason);
			}

			@Override
			public void dontAllow(int reason) {
				Logger.debug("LICENSE", "Not licensed " + reason);
				showNotLicensed();
			}

			@Override
			public void applicationError(int errorCode) {
				Logger.debug("LICENSE", "Licence check error " + errorCode);
				// An error during the check is handled the same as a refusal.
				showNotLicensed();
			}
		});
	}

	private void showNotLicensed() {
		// Without a cancel option, Close is the only way out, and it ends the activity.
		new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.app_not_available)
			.setCancelable(false)
			.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			}).show();
	}

	public void doClose() {
		checker.onDestroy();
	}
}
