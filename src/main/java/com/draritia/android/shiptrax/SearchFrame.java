/*
 * Lets the user type a ship query and shows matching ships in a list; tapping one moves the map to
 * that ship. Each text change cancels and reposts requestSearchData through postSearchHandler, so
 * only the last change inside SEARCH_REQUEST_DELAY sends an autocomplete request, and only for
 * queries of three or more characters. populateList turns the reply into SearchResultEntity
 * objects kept in lookupValues and row maps kept in data, which the adapter shows. Both the
 * autocomplete and the ship-detail requests report back through onComplete and onError, told apart
 * by their request key. The handler, collections and listener are created only in the constructor
 * that takes a listener.
 */
package com.draritia.android.shiptrax;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.draritia.android.shiptrax.entity.SearchResultEntity;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.StringUtils;
import com.draritia.android.shiptrax.utils.TaskManager;
import com.draritia.android.shiptrax.web.IRequestCallbackSimple;
import com.draritia.android.shiptrax.web.RequestTaskGetAutoComplete;
import com.draritia.android.shiptrax.web.RequestTaskBase;
import com.draritia.android.shiptrax.web.RequestTaskGetSearch;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search for ships
 * 
 */
public class SearchFrame extends Fragment implements IRequestCallbackSimple {

	/**
	 * Debounce queue: pending runs of requestSearchData are removed before each new delayed post.
	 */
	private Handler postSearchHandler;

	private SimpleAdapter adapter;

	private String currentQuery;

	private IServerCallbackListener listener;

	private SearchView search;

	/**
	 * Keyed by entity key, the same value stored as "ship_id" in each row map, so a tapped row can
	 * find its entity. With duplicate keys the later entity overwrites the earlier one, and both
	 * rows then resolve to it.
	 */
	private HashMap<String, SearchResultEntity> lookupValues;

	/**
	 * Shared by reference with the adapter; populateList clears and refills this same list and
	 * then notifies, so it must be changed in place and never replaced.
	 */
	private ArrayList<HashMap<String, String>> data;
	
	public SearchFrame() {
	}

	public SearchFrame(IServerCallbackListener listener) {
		data = new ArrayList<HashMap<String, String>>();
		this.listener = listener;
		this.postSearchHandler = new Handler();
		this.lookupValues = new HashMap<String, SearchResultEntity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);

		// Each row shows "ship_name" in text1 and "port_name" in text2; the "ship_id" entry is not
		// displayed but is read back on click.
		this.adapter = new SimpleAdapter(getActivity(),
				data, android.R.layout.simple_list_item_2,
				new String[] { "ship_name", "port_name" }, new int[] {
						android.R.id.text1, android.R.id.text2 });

		// Init list
		final ListView list = rootView
				.findViewById(R.id.searchListId);
		list.setAdapter(adapter);

		// List click listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				listener.setProgressBar(true);

				// The adapter returns the same map object held in data, so its "ship_id" is a key
				// that populateList also put into lookupValues.
				HashMap<String, String> map = (HashMap<String, String>) adapter
						.getItem(position);

				String ship_id = map.get("ship_id");
				SearchResultEntity resultEntity = lookupValues.get(ship_id);
				Logger.debug("SEARCH", "Get data for " + ship_id + " as "
						+ resultEntity.getName());
				// The reply arrives in onComplete or onError under KEY_GET_SEARCH, and both of
				// those hide the progress bar shown above.
				TaskManager.execute(new RequestTaskGetSearch(
						SearchFrame.this, ship_id));

			}
		});

		// init search view
		this.search = rootView.findViewById(R.id.searchSearchId);
		this.search.setOnQueryTextListener(queryListener);

		// Open the keyboard automatically
		InputMethodManager imgr = (InputMethodManager) this.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forcing the soft keyboard open and focusing the search view lets the user type at once.
		imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		this.search.requestFocus();

		return rootView;
	}
	
	/**
	 * On search query (autocomplete type) change listener
	 */
	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {

			// Returning false leaves submit to the SearchView's default handling; searching is
			// driven only by text changes.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			// check for empty string
			if (TextUtils.isEmpty(newText)) {
				currentQuery = null;
			} else {
				// set the query
				currentQuery = newText;
			}

			// Progress is shown only when the delayed run will actually send a request, matching
			// the three-character rule in requestSearchData: "ab" hides it, "abc" shows it.
			if (StringUtils.isEmpty(currentQuery)
					|| currentQuery.length() < 3) {
				listener.setProgressBar(false);
			} else {
				listener.setProgressBar(true);
			}
			
			// stop all delayed queries
			postSearchHandler.removeCallbacks(requestSearchData);
			// Post a delayed query
			postSearchHandler.postDelayed(requestSearchData, AppConstants.SEARCH_REQUEST_DELAY);
			return false;
		}

	}; 

	/**
	 * Request search data from server
	 */
	private Runnable requestSearchData = new Runnable() {
		// Reads currentQuery when it runs, not when it was posted, so it always uses the latest
		// text; a short or empty query clears the list instead of sending a request.
		@Override
		public void run() {

			// check for empty string
			if (StringUtils.isEmpty(currentQuery) || currentQuery.length() < 3) {
				populateList(null);
			} else {
				Logger.debug("LOG", "Search request started: " + currentQuery);
				TaskManager.execute(new RequestTaskGetAutoComplete(
						SearchFrame.this, currentQuery));
			}
		}
	};

	@Override
	public void onStart(int key) {

	}

	@Override
	public void onComplete(int key, String result) {

		// Hidden for every key before dispatching, whether the reply is an autocomplete list or a
		// ship record.
		listener.setProgressBar(false);

		switch (key) {
		// autocomplete result
		case RequestTaskBase.KEY_GET_AUTOCOMPLETE:

			populateList(result);

			break;

		// search result
		case RequestTaskBase.KEY_GET_SEARCH:
			try {
				// Expects an object with latitude and longitude. A non-JSON reply or a missing
				// field throws JSONException, which shows the unable-to-locate toast instead of
				// moving the map.
				JSONObject obj = new JSONObject(result);

				LatLng position = new LatLng(obj.getDouble("latitude"), obj
						.getDouble("longitude"));
				listener.navigateMap(position, null, true);

				// The map is moved in every case, but the ship is selected only when unique_ID is
				// present together with a SUSI or SIMO entry.
				if ((obj.has("SUSI") || obj.has("SIMO"))&& obj.has("unique_ID")) {
					Integer uniqueId = obj.getInt("unique_ID");
					Logger.debug("MAP", "set delayed selectShipById for "
							+ uniqueId);
					listener.selectShipById(uniqueId);
				}
			} catch (JSONException e) {
				showUnableToLocate();
			}

			break;
		}
	}
	
	/**
	 * Show dialog that user should enable NOAA data
	 */
	private void showDialogNoNOAA() {
		new AlertDialog.Builder(this.getActivity())
		.setIcon(null)
		.setTitle("NOAA Data Disabled")
		.setMessage("To see this ship, you must turn on NOAA data in the settings.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * Show error
	 */
	private void showUnableToLocate() {
		Toast.makeText(this.getActivity(), R.string.unable_to_locate,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Error
	 */
	@Override
	public void onError(int key, String error) {
		listener.setProgressBar(false);
		// Only ship-detail failures are shown to the user; autocomplete failures are just logged,
		// leaving the previous list visible.
		switch (key) {
		// search request failed
		case RequestTaskBase.KEY_GET_SEARCH:
			showUnableToLocate();
			break;
		}

		Logger.debug("LOG", "Search/Autocomplete error " + error);
	}

	/**
	 * Draw list for search results
	 * @param result result string
	 */
	private void populateList(String result) {
		// Both collections are cleared first, so a null or empty result leaves an empty list.
		// itemsCount starts at MAX_SEARCH_ITEMS and drops to the array length when that is
		// smaller, so only the first MAX_SEARCH_ITEMS entries are read.
		int itemsCount = AppConstants.MAX_SEARCH_ITEMS;
		lookupValues.clear();
		data.clear();

		if (!StringUtils.isEmpty(result)) {

			try {
				JSONArray words = new JSONArray(result);

				// limit count max to 100 items
				if (words.length() <= itemsCount) {
					itemsCount = words.length();
				}
				for (int i = 0; i < itemsCount; i++) {

					// Each entry must itself be a JSON array. Entries for which initFromJSON
					// returns null are skipped. An exception stops the loop but keeps the rows
					// already added.
					JSONArray obj = words.getJSONArray(i);

					SearchResultEntity resultEntity = SearchResultEntity
							.initFromJSON(obj);
					// add only if entity created
					if(resultEntity != null){
					lookupValues.put(resultEntity.getKey(), resultEntity);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ship_id", resultEntity.getKey());
					map.put("ship_name", resultEntity.getName());
					map.put("port_name", resultEntity.getSdst());

					data.add(map);
					}
				}

			} catch (Exception ex) {
				Logger.debug("SEARCH", "Error parsing search results: "
						+ ex.getMessage());
			}

			Logger.debug("RB24", "Autocomplete received count "
					+ lookupValues.size());

		}
		// Called on every path, including the clear-only path, so the list view always matches
		// data.
		adapter.notifyDataSetChanged();

	}

}
