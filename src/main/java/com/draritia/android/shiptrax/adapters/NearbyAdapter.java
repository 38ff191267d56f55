/*
 * Shows nearby ships in a list, nearest first. reloadNearby turns each inner JSON array into a
 * ShipEntity and sorts them with NearbyComparator on getDistanceFromMe. getView fills a row with
 * text fields. A row click first moves the map to the ship's location through the listener and
 * then selects the ship by its unique id.
 */
package com.draritia.android.shiptrax.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.entity.ShipEntity;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.NumericUtils;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.draritia.android.shiptrax.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class NearbyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ShipEntity> list;
	private IServerCallbackListener listener;

	public NearbyAdapter(IServerCallbackListener listener) {
		// The listener must also be a Context, because it is cast to one for inflating rows and
		// reading strings.
		this.context = (Context) listener;
		this.listener = listener;
		list = new ArrayList<ShipEntity>();
	}

	/**
	 * Always starts a new list, so a null array leaves the adapter empty. This method does not
	 * call notifyDataSetChanged itself.
	 */
	public void reloadNearby(JSONArray arr) {
		list = new ArrayList<ShipEntity>();
		if ( arr != null ) {
			try {
				for (int i = 0; i < arr.length(); i++) {
					ShipEntity entity = new ShipEntity(arr.getJSONArray(i) );
					list.add(entity);
				}
				Collections.sort(list, new NearbyComparator() );

			} catch (Exception e) {
				Logger.debug("NEAR", "Error parsing nearby " + e.getMessage() );
			}
			Logger.debug("NEARBY", "New nearby list count = " + list.size() );
		}
	}

	public class NearbyComparator implements Comparator<ShipEntity> {
		@Override
		public int compare(ShipEntity shipLhs, ShipEntity shipRhs) {
			// Ascending order, so the smallest distance comes first.
			return shipLhs.getDistanceFromMe().compareTo( shipRhs.getDistanceFromMe());
		}

	}



	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShipEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the text unchanged unless StringUtils.isEmpty reports it empty, in which case it
	 * returns "".
	 */
	private String getViewText( String inText ) {
		String outText = inText;
		if ( StringUtils.isEmpty(inText))
			outText = "";
		return outText;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_nearby, parent, false);
		}
		final ShipEntity item = getItem(position);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The zoom is null and the flag is true, unlike the favourites rows, which pass
				// their stored zoom and false.
				listener.navigateMap(item.getLocation(), null, true );
				listener.selectShipById(item.getUniqueId());
			}
		});

		TextView viewCallsign = ViewHolder.get(v, R.id.nearbyCallsign );
		viewCallsign.setText(getViewText(item.getSCAL()));

		TextView viewReg = ViewHolder.get(v, R.id.nearbyRegistration);
		viewReg.setText(getViewText(item.getSIMO()));

		TextView viewRoute = ViewHolder.get(v, R.id.nearbyRoute );
		viewRoute.setText(getViewText(item.formatORGDST()));

		TextView viewAT = ViewHolder.get(v, R.id.nearbyAT );
		viewAT.setText(getViewText(item.getSCGTDEC()));

		TextView viewAltSpeed = ViewHolder.get(v, R.id.nearbyAltSpeed );
		String speed = item.formatSpd(true);
		viewAltSpeed.setText(getViewText(speed));

		TextView viewDistance = ViewHolder.get(v, R.id.nearbyDistance );

		String distDist = context.getString(R.string.distance_from_me );
		// The distance text follows the localized distance_from_me label and a space.
		distDist += " " + NumericUtils.formatDist(item.getDistanceFromMe(), true, true );
		viewDistance.setText(distDist);

		return v;
	}
}
