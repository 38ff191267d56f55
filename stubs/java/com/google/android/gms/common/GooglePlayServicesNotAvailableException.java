/*
 * Stand-in for Google Play services (which can't be had here): the error that the services are
 * missing. The stand-ins never throw it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
