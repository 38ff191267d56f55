/*
 * Declares one parameterless completion callback; DataRequestHelper passes onDataReceived an
 * instance that only logs.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IProcessComplete {
	void onProcessComplete();
}
