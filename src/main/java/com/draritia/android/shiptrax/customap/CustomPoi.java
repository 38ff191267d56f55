/*
 * Shows a point of interest as an inflated balloon layout instead of the base label view. It hands
 * the new view to an optional callback so the caller can fill it.
 */
package com.draritia.android.shiptrax.customap;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.interfaces.ICustomPoiCreated;
import com.zenrevel.panicarkit.lib.PARPoiLabelAdvanced;

public class CustomPoi extends PARPoiLabelAdvanced {

	private static final long serialVersionUID = -6228889287154107827L;

	private ICustomPoiCreated customPoiCreated = null;

	public CustomPoi(Location location, ICustomPoiCreated customPoiCreated) {
		super(location, "", "");
		this.customPoiCreated = customPoiCreated;
	}
	
	@Override
	public void createView() {
		// With no context no view is inflated and _view is left as it was.
		if (ctx != null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.poi_ballon, null);
			
			// Positions the balloon by the base class offset before the callback sees it.
			_view.setX(getOffset().x);
			_view.setY(getOffset().y);
			
			if (customPoiCreated != null)
				customPoiCreated.onPoiViewCreated(_view);
		}
	}
	
	public Double getDistanceToUser() {
		return distanceToUser;
	}

}
