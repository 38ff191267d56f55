/*
 * Declares one callback that reports a selected drawer item by its integer id.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IDrawerItemSelect {
	void onItemSelected(int itemId);
}
