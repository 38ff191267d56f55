/*
 * Stand-in for the AR SDK's advanced labelled POI (the SDK itself can't be had here): a labelled
 * POI that can also show its altitude.
 */
package com.zenrevel.panicarkit.lib;

import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

public class PARPoiLabelAdvanced extends PARPoiLabel {

	private boolean isAltitudeEnabled = false;
	protected TextView altitudeTextView = null;

	public PARPoiLabelAdvanced(Location location, String title, String description) {
		super(location, title, description);
	}

	@Override
	public void createView() {
		super.createView();
		if (isAltitudeEnabled && _view != null) {
			altitudeTextView = newText("", descriptionStyleResource);
			((ViewGroup) _view).addView(altitudeTextView);
		}
	}

	public void setIsAltitudeEnabled(boolean isAltitudeEnabled) {
		this.isAltitudeEnabled = isAltitudeEnabled;
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	public TextView getPoiAltitudeTextView() {
		return altitudeTextView;
	}
}
