/*
 * Supplies the navigation drawer's rows from the action_array titles and the nav_drawer_icons
 * array, matched by position. Positions past AppConstants.FRAGMENT_LAST_VISIBLE_ITEM, and the
 * augmented view's position on devices without a camera, are replaced by a hidden empty row. The
 * row still counts, so list positions stay equal to the indices of both arrays.
 */
package com.draritia.android.shiptrax.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.utils.AppConstants;

import java.util.Arrays;
import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private List<String> navMenuTitles;
	private TypedArray navMenuIcons;
	private boolean hasCamera;

	public NavDrawerListAdapter(Context context ) {
		this.context = context;
		// Arrays.asList gives a fixed-size list: setItemText can replace titles, but nothing can
		// add or remove one.
		navMenuTitles = Arrays.asList(this.context.getResources().getStringArray(R.array.action_array));
		navMenuIcons = this.context.getResources().obtainTypedArray(R.array.nav_drawer_icons);
		hasCamera = this.context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
	}

	@Override
	public int getCount() {
		return navMenuTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return navMenuTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View retval = mInflater.inflate(R.layout.drawer_list_item, null);

		TextView item = retval.findViewById(R.id.itemTitle);

		if ( item != null ) {
			item.setText(navMenuTitles.get(position));
			ImageView icon = retval.findViewById(R.id.itemIcon);
			// getResourceId returns -1 when the icons array has no resource at this position.
			icon.setImageResource( navMenuIcons.getResourceId(position, -1));
		}


		// Items past the sixth, and the camera item on devices without a camera, are hidden
		if (position > AppConstants.FRAGMENT_LAST_VISIBLE_ITEM || (!hasCamera && position == AppConstants.FRAGMENT_AUGMENTED) ) {
			// A hidden placeholder is returned instead of null, because the adapter must still
			// give a View for every position it counts.
			retval = mInflater.inflate(R.layout.zero_item, null, false);
			retval.setVisibility(View.GONE);
		}

		return retval;
	}

	/**
	 * Changes only the backing title; rows already on screen keep the old text until the list
	 * redraws.
	 */
	public void setItemText(int index, String msg) {
		navMenuTitles.set(index, msg);
	}
}
