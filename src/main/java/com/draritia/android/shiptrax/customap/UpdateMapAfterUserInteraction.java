/*
 * Callbacks fired when a map drag starts and when the touch ends.
 */
package com.draritia.android.shiptrax.customap;

public interface UpdateMapAfterUserInteraction {
	void onUpdateMapAfterUserInteraction();
	void onStartMapDrag();
}
