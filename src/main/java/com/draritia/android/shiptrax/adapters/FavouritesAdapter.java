/*
 * Lists map favourites in a rows-only adapter and handles their clicks. The rows are five fixed
 * regions, then the favourites parsed from the account JSON, then those loaded from the local
 * Database. setAccountFavorites fills a static list that every instance shares. reloadFavourites
 * must run before the list is shown, because it creates both the row list and the db field that
 * getView's delete action uses. Row clicks go back through IServerCallbackListener.navigateMap.
 */
package com.draritia.android.shiptrax.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.entity.FavouriteEntity;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.Database;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FavouritesAdapter extends BaseAdapter {

	/**
	 * Positions inside each inner JSON array of the account favourites. Indices 0 and 1 are never
	 * read.
	 */
	private static final int IDX_FAV_NAME = 2, IDX_FAV_LAT = 3, IDX_FAV_LON = 4, IDX_FAV_ZOOM = 5;

	private ArrayList<FavouriteEntity> list;
	private IServerCallbackListener listener;
	/**
	 * Static, so a later setAccountFavorites call changes what every adapter shows on its next
	 * reload.
	 */
	private static ArrayList<FavouriteEntity> listFromAccount = new ArrayList<FavouriteEntity>();

	private Context context;
	private Database db;

	/**
	 * The listener is cast to Context, so the object passed in must be both a Context and an
	 * IServerCallbackListener, or the cast throws ClassCastException.
	 */
	public FavouritesAdapter(IServerCallbackListener listener ) {
		this.context = (Context) listener;
		this.listener = listener;
	}

	/**
	 * Clears and rebuilds the shared account list. A JSON error thrown part way leaves only the
	 * entries added so far.
	 */
	public static void setAccountFavorites(JSONArray arr ) throws JSONException {
		listFromAccount.clear();
		for (int i = 0; i < arr.length(); i++) {
			JSONArray obj = arr.getJSONArray(i);
			// A row needs at least six elements (length > 5) so that the zoom index exists;
			// shorter rows are skipped silently.
			if ( obj.length() > IDX_FAV_ZOOM ) {
				FavouriteEntity entity = new FavouriteEntity(-1, obj.getString(IDX_FAV_NAME ), obj.getDouble(IDX_FAV_LAT), obj.getDouble(IDX_FAV_LON),  (float)obj.getDouble(IDX_FAV_ZOOM), false );
				listFromAccount.add(entity);
			}
		}
		Logger.debug("FAV", "setAccountFavorites = " + listFromAccount.size() );
	}

	/**
	 * The Database instance stays in db after close() because the delete dialog later calls
	 * db.deleteProfile on it.
	 */
	public void reloadFavourites() {
		db = new Database(context);
		list = db.loadFavourites();
		db.close();
		Logger.debug("FAV", "Favorites reload from db = " + list.size() + " from account = " + listFromAccount.size() );
		// Inserting at index 0 puts the account entries ahead of the stored ones.
		list.addAll(0, listFromAccount);
		insertDefaults();
	}

	/**
	 * Each region goes to index 0, so they end in reverse order of the calls: Africa, Asia,
	 * Europe, North America, South America, and then the favourites.
	 */
	private void insertDefaults() {
		list.add(0, new FavouriteEntity(-1, "South America", -23.5013, 302.392, 3.0f, false ));
		list.add(0, new FavouriteEntity(-1, "North America",  48.794, 260.556,  3.0f, false ));
		list.add(0, new FavouriteEntity(-1, "Europe", 50.361, 12.2432, 3.0f, false ));
		list.add(0, new FavouriteEntity(-1, "Asia",42.2466, 106.748, 3.0f, false ));
		list.add(0, new FavouriteEntity(-1, "Africa",5.59654, 23.7789, 3.0f, false ));
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FavouriteEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is reloaded.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_favourites, parent, false);
		}


		final FavouriteEntity item = getItem(position);

		final TextView viewName = ViewHolder.get(v, R.id.favNameId );
		final TextView viewPoint = ViewHolder.get(v, R.id.favPosId );
		// The coordinate caption below is still built and set, but this row always hides it.
		viewPoint.setVisibility(View.GONE );

		ImageView imageTrash = ViewHolder.get(v, R.id.imageTrashId);
		imageTrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msg = context.getResources().getString(R.string.fav_del_confirm, item.getName());
				new AlertDialog.Builder(context)
						.setTitle(R.string.fav_del )
						.setMessage(msg )
						.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Logger.debug("RB24", "Delete Favourite click " + item.getName());
								db.deleteProfile(item.getId());
								// Rebuilding the whole list, not just removing the item, keeps the
								// regions and account entries in their order, and
								// notifyDataSetChanged then redraws the rows.
								reloadFavourites();
								notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				}).show();
			}
		});




		LinearLayout holder = ViewHolder.get(v, R.id.favRowTextHolder);
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("RB24", "Goto Favourite click " + item.getName());
                listener.navigateMap(item.getPoint(), item.getZoom(), false);
            }
		});

		viewName.setText(item.getName());
		// Output type 2 is Location.FORMAT_SECONDS, which gives degrees:minutes:seconds text.
		String strLongitude = Location.convert(item.getPoint().longitude, 2);
		String strLatitude = Location.convert(item.getPoint().latitude, 2);

		String posCaption = context.getResources().getString(R.string.lat ) + " " + strLatitude + " " + context.getResources().getString(R.string.lon) + " " + strLongitude;
		viewPoint.setText(posCaption);

		// INVISIBLE rather than GONE keeps the trash icon's space, so the rows stay aligned
		// whether or not they can be deleted.
		if (!item.isCanDelete())
			imageTrash.setVisibility(View.INVISIBLE);
		else
			imageTrash.setVisibility(View.VISIBLE);

		return v;
	}
}
