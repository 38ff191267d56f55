/*
 * Stand-in for the AR SDK's labelled POI (the SDK itself can't be had here): a POI shown as a box
 * with its title, description and distance.
 */
package com.zenrevel.panicarkit.lib;

import android.graphics.Color;
import android.location.Location;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PARPoiLabel extends PARPoi {

	public int titleStyleResource = 0;
	public int descriptionStyleResource = 0;

	protected String title;
	protected String description;
	protected TextView distanceTextView = null;

	public PARPoiLabel(Location location, String title, String description) {
		super(location);
		this.title = title;
		this.description = description;
	}

	@Override
	public void createView() {
		if (ctx == null)
			return;
		LinearLayout box = new LinearLayout(ctx);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(0xE0FFFFFF);
		int padding = (int) (6 * ctx.getResources().getDisplayMetrics().density);
		box.setPadding(padding, padding, padding, padding);
		box.addView(newText(title, titleStyleResource));
		box.addView(newText(description, descriptionStyleResource));
		distanceTextView = newText("", descriptionStyleResource);
		box.addView(distanceTextView);
		_view = box;
	}

	public TextView getPoiDistanceTextView() {
		return distanceTextView;
	}

	protected TextView newText(String text, int styleResource) {
		TextView textView = new TextView(ctx);
		textView.setTextColor(Color.BLACK);
		if (styleResource != 0)
			textView.setTextAppearance(ctx, styleResource);
		textView.setText(text);
		return textView;
	}
}
