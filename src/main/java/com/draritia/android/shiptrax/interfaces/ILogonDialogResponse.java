/*
 * Declares one callback that reports whether a dialog closed with success.
 */
package com.draritia.android.shiptrax.interfaces;

public interface ILogonDialogResponse {
	void dialogClosed(boolean success);
}
