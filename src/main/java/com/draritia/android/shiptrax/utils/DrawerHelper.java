/*
 * Wires the left_drawer list of the activity to a NavDrawerListAdapter. A tap on a row passes its
 * position to the activity, as an IDrawerItemSelect, and then hides the list. Open and closed are
 * only the list's visibility, and syncState puts the drawer icon on the action bar's home button.
 */
package com.draritia.android.shiptrax.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.adapters.NavDrawerListAdapter;
import com.draritia.android.shiptrax.interfaces.IDrawerItemSelect;

/**
 * Navigation drawer of activity_main: the left_drawer list shown over the content while open.
 * The activity must be an IDrawerItemSelect.
 */
public class DrawerHelper {

	private Activity activity;
	private IDrawerItemSelect listener;
	private ListView drawerList;

	public DrawerHelper(Activity activity) {
		this.activity = activity;
		// This cast throws a ClassCastException if the activity does not implement
		// IDrawerItemSelect.
		this.listener = (IDrawerItemSelect) activity;

		drawerList = activity.findViewById(R.id.left_drawer);
		drawerList.setAdapter(new NavDrawerListAdapter(activity));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug("RB24", "Drawer item " + position);
				listener.onItemSelected(position);
				closeDrawer();
			}
		});
	}

	public boolean isDrawerOpen() {
		return drawerList.getVisibility() == View.VISIBLE;
	}

	public void openDrawer() {
		drawerList.setVisibility(View.VISIBLE);
	}

	public void closeDrawer() {
		drawerList.setVisibility(View.GONE);
	}

	/**
	 * Same as a tap on that row.
	 */
	public void selectDrawer(int pos) {
		// getChildAt counts only the rows on screen. For example, with position 5 and first
		// visible row 3, child 2 is taken.
		View row = drawerList.getChildAt(pos - drawerList.getFirstVisiblePosition());
		drawerList.performItemClick(row, pos, drawerList.getItemIdAtPosition(pos));
	}

	public void setChecked(int pos) {
		drawerList.setItemChecked(pos, true);
	}

	/**
	 * Does nothing when the activity has no action bar.
	 */
	public void syncState() {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
		}
	}

	/**
	 * Only puts the action bar icon back again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}
}
