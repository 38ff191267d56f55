/*
 * Declares one callback that hands the implementer an Android View once it has been created.
 */
package com.draritia.android.shiptrax.interfaces;

import android.view.View;

public interface ICustomPoiCreated {
	void onPoiViewCreated(View view);
}
