/*
 * Declares one parameterless callback that is invoked when a dialog closes.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IOnDialogClosed {
	void onDialogClosed();
}
