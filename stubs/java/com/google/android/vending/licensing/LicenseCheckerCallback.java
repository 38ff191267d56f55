/*
 * Stand-in for the licence service's client library (the service can't be had here): the
 * answer of a licence check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
