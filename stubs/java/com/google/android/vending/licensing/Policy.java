/*
 * Stand-in for the licence service's client library (the service can't be had here): the
 * reason code of its answer.
 */
package com.google.android.vending.licensing;

public interface Policy {

	int NOT_LICENSED = 0x0231;
}
