/*
 * Shows live ship positions as markers on a Google map and keeps them in step with incoming JSON
 * data. Each batch passed to updateFragmentView is merged on a background thread into the ships
 * map, keyed by unique id, with change flags on each entity. Then refreshVisibleShips runs on the
 * main thread: it works out which ships are in view, clusters them and creates or updates markers
 * through processShipChanges. A repeating timer watches for a map-load timeout and moves markers
 * between data batches. Selecting a ship draws its track and requests details, which come back
 * through onTrackReceived and onInfoReceived; every cross-thread use of the ships map synchronizes
 * on that map.
 */
package com.draritia.android.shiptrax;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.draritia.android.shiptrax.customap.CustomMapFragment;
import com.draritia.android.shiptrax.customap.UpdateMapAfterUserInteraction;
import com.draritia.android.shiptrax.entity.IconData;
import com.draritia.android.shiptrax.entity.ShipEntity;
import com.draritia.android.shiptrax.entity.TrackEntity;
import com.draritia.android.shiptrax.interfaces.IMapController;
import com.draritia.android.shiptrax.interfaces.IProcessComplete;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.interfaces.ITrackInfoCallbackListener;
import com.draritia.android.shiptrax.server.DataRequestHelper;
import com.draritia.android.shiptrax.server.InfoRequestController;
import com.draritia.android.shiptrax.server.TrackRequestController;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.AppSettings;
import com.draritia.android.shiptrax.utils.BallonHelper;
import com.draritia.android.shiptrax.utils.FreeHelper;
import com.draritia.android.shiptrax.utils.GeoUtils;
import com.draritia.android.shiptrax.utils.HttpManager;
import com.draritia.android.shiptrax.utils.ImageManager;
import com.draritia.android.shiptrax.utils.LocationHelper;
import com.draritia.android.shiptrax.utils.Logger;
import com.draritia.android.shiptrax.utils.NumericUtils;
import com.draritia.android.shiptrax.utils.TimerHelper;
import com.draritia.android.shiptrax.utils.TrackHelper;
import com.draritia.android.shiptrax.utils.ViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as map controller, track and info callback target, and drag listener for the child
 * CustomMapFragment, so all of those events land on this one object.
 */
public class BasicMapActivity extends Fragment implements IMapController,
		ITrackInfoCallbackListener, UpdateMapAfterUserInteraction {

	/**
	 * Null until onResume gets it from the child map fragment; isMapReady reports whether it is
	 * set.
	 */
	private GoogleMap map;

	/**
	 * Keyed by ship unique id, and also the lock object for every cross-thread access, because
	 * processNewShips runs on an AsyncTask worker while marker code runs on the main thread.
	 */
	private TreeMap<Integer, ShipEntity> ships;
	/**
	 * Created on the main thread, so updateShipsData posted through it runs there too, where map
	 * and marker calls are allowed.
	 */
	private Handler postUpdateShipsHandler;

	private TrackHelper trackHelper;
	/**
	 * May point to an older ShipEntity instance, because processNewShips replaces map entries;
	 * code compares it by unique id and looks up the current entity with ships.get.
	 */
	private ShipEntity selectedShip;
	/**
	 * Number of ships inside the visible bounds on the last refreshVisibleShips pass, counted
	 * before clustering and before the draw cap; null before the first pass. It decides labeled
	 * versus cached icons and whether animation runs.
	 */
	private Integer lastProcessedCount;
	private BallonHelper ballonHelper;

	/**
	 * Set by onStartMapDrag and cleared by onUpdateMapAfterUserInteraction; while true, refreshes
	 * and update cycles are skipped.
	 */
	private boolean mapIsDragging;
	private CustomMapFragment fragment;
	private LocationHelper locationHelper;
	private TrackRequestController trackRequestController;
	private InfoRequestController infoRequestController;
	/**
	 * Id asked for through selectShipById before that ship was in the data; refreshVisibleShips
	 * retries it after each pass while no ship is selected.
	 */
	private Integer postSelectedShipId;
	private DataRequestHelper dataRequestHelper;
	/**
	 * Set once finishMapInitialization completes; until then camera changes finish initialization
	 * instead of requesting data.
	 */
	private boolean mapLoadedInternal;

	private TimerHelper mapUpdateTimer;
	/**
	 * Countdown in timer ticks, reset in onResume when the map is first found.
	 */
	private int mapLoadTimeout;
	
	/**
	 * Cluster cell size in degrees, derived from the visible region so one cell is about 20 screen
	 * pixels wide and high.
	 */
	private Double dLat, dLon;
	private Float prevZoom;
	/**
	 * Enabled only by refreshVisibleShips when it does not cluster and the visible count is below
	 * MAX_ANIMATED_SHIPS. processNewShips clears it so the timer does not move markers with deltas
	 * from the previous data.
	 */
	private boolean animationEnabled;
	
	private View splashImage, slideInfo;
	private AppSettings appSettings;
	/**
	 * Host callbacks for map loaded, favourites, splash closing and free-limit dialogs; assigned
	 * only by the one-argument constructor.
	 */
	private IServerCallbackListener listener;

	/**
	 * The fragment framework needs a public no-argument constructor to re-create the fragment;
	 * this one leaves listener null.
	 */
	public BasicMapActivity(){
	}

	public BasicMapActivity(IServerCallbackListener listener) {
		Logger.debug("MAP", "BasicMapActivity constructor");
		this.listener = listener;
	}

	/**
	 * Reads getActivity(), so it must run while the fragment is attached; onCreateView calls it.
	 */
	public void setDeviceSleepOption() {
		if (AppConstants.ALLOW_PREVENT_SLEEP)
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Clears fields left from a previous view so onCreateView starts from a known state; listener
	 * and the request controllers are not touched here.
	 */
	private void initialize() {
		this.mapLoadedInternal = false;

		this.appSettings = null;
		this.ships = null;
		this.prevZoom = null;
		this.trackHelper = null;
		this.selectedShip = null;
		this.lastProcessedCount = null;
		this.map = null;
		this.fragment = null;
		this.animationEnabled = false;
		this.postSelectedShipId = null;
		this.postUpdateShipsHandler = null;
		this.locationHelper = null;
		this.mapIsDragging = false;
		this.dataRequestHelper = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug("MAP", "Map onCreateView");
		View view = inflater.inflate(R.layout.basic_demo, container, false);

		AdView mAdView = view.findViewById(R.id.adView);
		// Ads are loaded only in the free build; otherwise the ad view is removed from layout.
		if (AppConstants.isFREE) {
			Logger.debug("ADS", "Run ADS");

			// Request for Ads
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else
			mAdView.setVisibility(View.GONE);

		// Must run before the objects below are created, or it would null them again.
		initialize();

		this.ships = new TreeMap<Integer, ShipEntity>();
		appSettings = new AppSettings(getActivity());
		trackHelper = new TrackHelper();
		locationHelper = new LocationHelper(getActivity());

		postUpdateShipsHandler = new Handler();

		trackRequestController = new TrackRequestController(this);
		infoRequestController = new InfoRequestController(this);
		dataRequestHelper = new DataRequestHelper(listener, AppConstants.DATA_REQUEST_TIMEOUT);

		splashImage = view.findViewById(R.id.customSplashId);

		ImageView customLocationButton = view
				.findViewById(R.id.customLocationId);
		customLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyLocation();
			}
		});

		slideInfo = view.findViewById(R.id.shipInfoSlideId);
		// The ship info panel starts hidden and slid out; it is shown only when ship details
		// arrive or a selected ship is clicked again.
		slideInfo.setVisibility(View.INVISIBLE);
		ViewHolder.slideView(slideInfo, false);

		ballonHelper = new BallonHelper(slideInfo);

		setDeviceSleepOption();

		// Narrows the global detailed-icons flag by the free-use quota; onResume sets it again
		// from FreeHelper.canUse.
		if (AppConstants.ALLOW_DETAILED_ICONS)
			AppConstants.ALLOW_DETAILED_ICONS = FreeHelper
					.doUse(FreeHelper.FunctionEnum.DETAILED_ICONS);

		return view;
	}

	/**
	 * Only logs when the splash is still up, then hands over to the normal handling.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (splashImage.getVisibility() == View.VISIBLE)
			Logger.debug("CON","Config changed");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Uses the device location at zoom 7.5 when one is known. Otherwise it moves to the given
	 * fallback point at the same zoom, or shows a toast when no point is given, as in the location
	 * button path.
	 */
	private void goToMyLocation(LatLng point) {
		Location location = getMyLocation();
		if (location != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							location.getLatitude(), location.getLongitude()),
							7.5f));
		} else {
			if (point == null)
				Toast.makeText(getActivity(), R.string.unable_to_locate, Toast.LENGTH_SHORT)
							.show();
			else
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(point,	7.5f));
		}
	}

	/**
	 * Prefers the LocationHelper fix and falls back to the map's my-location layer only when that
	 * layer is enabled; null when neither has a position.
	 */
	public Location getMyLocation() {
		if (locationHelper.getMyLocation() != null)
			return locationHelper.getMyLocation();
		if (map.isMyLocationEnabled() && map.getMyLocation() != null)
			return map.getMyLocation();
		return null;
	}

	private void goToMyLocation() {
		goToMyLocation(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Logger.debug("MAP", "Map onActivityCreated");

		FragmentManager fm = getFragmentManager();

		// Both branches end with a new CustomMapFragment bound to this instance in R.id.mapX, so a
		// leftover fragment from an earlier view is never reused.
		fragment = (CustomMapFragment) fm.findFragmentById(R.id.mapX);
		if (fragment == null) {
			Logger.debug("MAP","CustomMapFragment created");
			fragment = new CustomMapFragment(this);
			fm.beginTransaction().replace(R.id.mapX, fragment).commit();
		} else {
			Logger.debug("MAP","Found previous CustomMapFragment - reinit");
			fm.beginTransaction().remove(fragment).commit();
			fragment = new CustomMapFragment(this);
			fm.beginTransaction().replace(R.id.mapX, fragment).commit();
		}

		fragment.setUpdateMapAfterUserInteraction(this);

		// Each tick checks for a slow map load and then moves markers. With a timeout of 3 the
		// post-decrement sees 3, 2, 1, 0, so the toast and forced initialization come on the
		// fourth tick; after that the counter goes negative and never fires again.
		mapUpdateTimer = new TimerHelper(new IProcessComplete() {
			@Override
			public void onProcessComplete() {
				if (!mapLoadedInternal) {
					if (mapLoadTimeout-- == 0) {
						Toast.makeText(getActivity(),
								"Problem loading Google Maps. Check your internet connection",
								Toast.LENGTH_LONG).show();
						finishMapInitialization();
					}
				}
				if (animationEnabled && AppConstants.ALLOW_ANIMATION)
					animateShipsMove();
			}
		}, AppConstants.ANIMATION_TIMEOUT, AppConstants.ANIMATION_TIMEOUT);

		// Sets up location updates here; onResume starts them and pauseFragment stops them.
		if (AppConstants.ALLOW_LOCATION)
			locationHelper.setupLocationRequest();
	}

	/**
	 * Stops the timer, location updates, the my-location layer, the info panel and data requests.
	 * Both onPause and onStop call it, so it must tolerate running twice.
	 */
	private void pauseFragment() {
		mapUpdateTimer.stopMoveTimer();
		if (AppConstants.ALLOW_LOCATION)
			locationHelper.stopLocationRequest();
		if (map != null)
			map.setMyLocationEnabled(false);
		if (slideInfo != null)
			ViewHolder.slideView(slideInfo, false);
		dataRequestHelper.stop();
	}

	public void onPause() {
		Logger.debug("MAP", "Map onPause");
		pauseFragment();
		super.onPause();
	}

	public void onStop() {
		Logger.debug("MAP", "Map onStop");
		pauseFragment();
		super.onStop();
	}

	/**
	 * Restarts location updates. The first time the map is available it registers all map
	 * listeners; if the map is not ready yet it returns before the timer starts, and a later
	 * resume tries again.
	 */
	public void onResume() {
		super.onResume();

		Logger.debug("MAP", "Map onResume");

		if (AppConstants.ALLOW_LOCATION)
			locationHelper.startLocationRequest();

		if (map == null) {
			map = fragment.getMap();
			if (map == null) {
				Logger.debug("LOG","MAP IS NULL");
				return;
			}
			Logger.debug("LOG","Map found - init");

			// Initialize map only once
			mapLoadTimeout = AppConstants.MAP_LOAD_TIMEOUT; // ~10sec

			// Before loading completes, the first camera change finishes initialization, which
			// covers maps where the loaded callback is late. After that, each change feeds the
			// debounced update cycle.
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					if (!mapLoadedInternal) {
						finishMapInitialization();
					} else {
						requestUpdateCycle();
					}
				}
			});

			map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(final LatLng point) {
					// Favourites can be added only after the splash is gone. The typed name, the
					// pressed point and the current zoom go to the host; an empty name is passed
					// as an empty string.
					if (splashImage.getVisibility() == View.GONE) {
						final EditText input = new EditText(getActivity());
	
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.fav_add)
							.setMessage(R.string.fav_name)
							.setView(input)
							.setPositiveButton(R.string.btn_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Editable value = input.getText();
											listener.onAppendFavourite(value.toString(), point, map.getCameraPosition().zoom);
										}
								})
							.setNegativeButton(R.string.btn_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
								}).show();
					}
				}
			});

			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					Logger.debug("RB24","Map Loaded - call load complete");
					finishMapInitialization();
				}
			});

			// deselectCurrentShip reads the ships map, so it runs under the same lock as the data
			// merge.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					synchronized (ships) {
						deselectCurrentShip();
					}
				}
			});

			// Returning true consumes the click, so the map's default marker behaviour does not
			// run. The camera is moved with the screen offset before the ship is selected.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					synchronized (ships) {
						for (ShipEntity shipEntity : ships.values()) {
							if (shipEntity.getMarker() != null && shipEntity.getMarker().equals(marker)) {
								navigateMap(shipEntity.getLocation(), null, true);
								shipClicked(shipEntity);
								break;
							}
						}
						return true;
					}
				}
			});

		}

		if (map != null) {
			map.setMyLocationEnabled(AppConstants.ALLOW_LOCATION);
		}
		mapUpdateTimer.startMoveTimer();
		// Restores the global detailed-icons flag from the free-use state on every resume.
		AppConstants.ALLOW_DETAILED_ICONS = FreeHelper.canUse(FreeHelper.FunctionEnum.DETAILED_ICONS);
	}

	/**
	 * Runs its body once, guarded by mapLoadedInternal. If HttpManager is shut it returns without
	 * setting the flag, so a later camera change or the timer can try again. ImageManager is
	 * initialized before any icon is built.
	 */
	private void finishMapInitialization() {
		if (mapLoadedInternal) {
			Logger.debug("MAP","finishMapInitialization already initialized");
			return;
		}
		Logger.debug("MAP","finishMapInitialization called");
		if (HttpManager.isShut()) {
			Logger.debug("MAP","finishMapInitialization called after http manager shutdown");
			return;
		}
		ImageManager.initialize(getActivity());
		doMapTypeChange();
		map.setIndoorEnabled(false);
		map.setMyLocationEnabled(AppConstants.ALLOW_LOCATION);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);

		// A saved position with both latitude and longitude exactly 0 is treated as none saved;
		// the device location is tried, then the fixed point below.
		if (appSettings.getMapLat().equals(0f)
				&& appSettings.getMapLon().equals(0f)) {
			LatLng point = new LatLng(51.507222, -0.1275);
			goToMyLocation(point);
		} else {
			LatLng point = new LatLng(appSettings.getMapLat(), appSettings.getMapLon());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, appSettings.getMapZoom()));
		}
		// Set before notifying the host so that camera changes from here on go to
		// requestUpdateCycle.
		mapLoadedInternal = true;
		listener.onMapLoaded();
	}

	/**
	 * Moves the point down on screen by half of 180dp and converts it back, so centering the
	 * camera there leaves the ship that far above the screen center. On a screen where 180dp is
	 * 360px, the ship shows 180px above the center.
	 */
	protected LatLng getNewCenter(LatLng location) {
		int offset = NumericUtils.dpToPx(180) / 2;
		Projection prj = map.getProjection();
		Point pt = prj.toScreenLocation(location);
		pt.y += offset;
		return prj.fromScreenLocation(pt);
	}

	/**
	 * Clears selectedShip before redrawing the icon, so isSelected returns false and the
	 * unselected image is used. The current entity is looked up by id because selectedShip may be
	 * a replaced instance.
	 */
	private void deselectCurrentShip() {
		ViewHolder.slideView(slideInfo, false);
		if (selectedShip != null) {
			trackHelper.removeTracks();
			ShipEntity ship = ships.get(selectedShip.getUniqueId());
			selectedShip = null;
			if (ship != null && ship.getMarker() != null) {
				Logger.debug("LOG","Unselect " + ship.getUniqueId());
				setShipIcon(ship);
			}
		}
	}

	/**
	 * Clicking the ship that is already selected, with the balloon holding its details, only
	 * slides the panel back in. Otherwise the old ship is deselected, the new one is marked
	 * selected, its stored track is drawn at once, and fresh track and detail requests are sent.
	 */
	protected void shipClicked(ShipEntity shipEntity) {
		if (selectedShip != null) {
			Integer selectedId = selectedShip.getUniqueId();
			if (selectedId.equals(shipEntity.getUniqueId())
					&& ballonHelper.getShipId() != null
					&& selectedId.equals(ballonHelper.getShipId())) {
				// Just show the info window
				ViewHolder.slideView(slideInfo, true);
				return;
			}
			deselectCurrentShip();
		}

		selectedShip = shipEntity;

		Logger.debug("LOG","Select " + selectedShip.getUniqueId() + " FHD: " + selectedShip.getSTHD());
		setShipIcon(shipEntity);

		updateSelectedTrack(shipEntity.getUniqueId());
		Logger.debug("LOG","[1]request route for " + shipEntity.getUniqueId());
		trackRequestController.run(shipEntity.getUniqueId());
		// Detail requests count against the free-use quota; when it is used up the host shows its
		// limit dialog and no details are fetched.
		if (FreeHelper.doUse(FreeHelper.FunctionEnum.FLIGHT_DETAILS)) {
			Logger.debug("LOG","request info for " + shipEntity.getUniqueId());
			infoRequestController.run(shipEntity.getUniqueId());
		} else {
			listener.showNoMoreFreeDialog("Ship Details");		
		}
	}

	public boolean isMapReady() {
		return map != null;
	}

	/**
	 * Hides the info panel before moving. A null zoom keeps the current zoom; useOffset applies
	 * getNewCenter.
	 */
	public void navigateMap(LatLng point, Float zoom, boolean useOffset) {

		if (useOffset)
			point = getNewCenter(point);

		Logger.debug("RB24","Navigate map " + point);

		ViewHolder.slideView(slideInfo, false);

		if (zoom != null)
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
		else 
			map.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	public String getMapBoundary() throws Exception {
		return GeoUtils.getMapBoundary(map);
	}

	/**
	 * onPreExecute runs on the main thread and asks for a fresh track of the selected ship. The
	 * merge runs on a worker thread. onPostExecute replaces any pending refresh with one posted at
	 * once, unless the user is dragging; processComplete is called in both cases.
	 */
	public void updateFragmentView(final JSONArray shipsArray, final IProcessComplete processComplete) {
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				if (selectedShip != null) {
					Logger.debug("LOG", "[3]request route for " + selectedShip.getUniqueId());
					trackRequestController.run(selectedShip.getUniqueId());
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				processNewShips(shipsArray);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!mapIsDragging) {
					postUpdateShipsHandler.removeCallbacks(updateShipsData);
					postUpdateShipsHandler.postDelayed(updateShipsData, 0);
				}
				processComplete.onProcessComplete();
			}
		}.execute();
	}

	/**
	 * Rows before SKIP_DATA_COMMENTS are skipped. The returned value is the full array length,
	 * skipped and invalid rows included.
	 */
	public int processNewShips(final JSONArray shipsArray) {

		Logger.debug("RB24","processNewShips begin for " + shipsArray.length());

		int arraySize = shipsArray.length();
		ShipEntity shipEntity;

		synchronized (ships) {
			// Stops the timer from moving markers with deltas computed for the previous data until
			// the next refresh works them out again.
			animationEnabled = false;

			for (int i=AppConstants.SKIP_DATA_COMMENTS;i<arraySize;i++) {
				
				try {
					
					ShipEntity newShipEntity = new ShipEntity(shipsArray.getJSONArray(i));
					shipEntity = ships.get(newShipEntity.getUniqueId());

					// A row with the same SCH as the stored entity, or with no STHD, only
					// refreshes lastSeen of an existing ship and is dropped; a brand-new ship
					// without STHD is never added.
					if ((shipEntity != null && shipEntity.getSCH().equals(newShipEntity.getSCH())) || newShipEntity.getSTHD() == null) {
						if (shipEntity != null)
							shipEntity.setLastSeen(System.currentTimeMillis());
						continue;
					}

					Double heading = newShipEntity.getSTHD();
			    	// Headings are brought into 0 to 360 with a single addition, so -90 becomes
			    	// 270.
			    	if (heading < 0) {
			    		heading = heading + 360;
			    		newShipEntity.setSTHD(heading);
			    	}

					// The new instance replaces the old one. For a known ship it takes over the
					// marker, pending flags and tracks; a new ship has no marker yet and is
					// flagged ALTER_NEW on the next refresh.
					ships.put(newShipEntity.getUniqueId(), newShipEntity);

					if (shipEntity != null) {
						newShipEntity.setMarker(shipEntity.getMarker());
						// Copying the old flags keeps changes from an earlier merge that no
						// refresh has used yet.
						newShipEntity.setFlags(shipEntity.getFlags());

						// location changed
						if (!GeoUtils.sameLocation(newShipEntity.getLocation(), shipEntity.getLocation()))
							newShipEntity.addFlag(ShipEntity.ALTER_LOCATION);

						// heading changed
						if (!NumericUtils.isEqual(newShipEntity.getSTHD(), shipEntity.getSTHD()))
							newShipEntity.addFlag(ShipEntity.ALTER_SHD_PRECISE);

						// ALTER_SHD uses the heading comparison and drives label redraws, while
						// ALTER_SHD_PRECISE above uses the plain numeric comparison and drives
						// marker rotation alone.
						if (!NumericUtils.isEqualHeading(newShipEntity.getSTHD(), shipEntity.getSTHD()))
							newShipEntity.addFlag(ShipEntity.ALTER_SHD);

						// speed changed
						if (!NumericUtils.isEqual(newShipEntity.getSSOG(), shipEntity.getSSOG()))
							newShipEntity.addFlag(ShipEntity.ALTER_SPEED);

						newShipEntity.setTracks(shipEntity.getTracks());
						newShipEntity.setPrevLocation(shipEntity.getLocation());
						newShipEntity.setPrevSCH(shipEntity.getSCH());
						newShipEntity.setLastSeen(System.currentTimeMillis());
						// Deltas are nulled so the ship is not animated until
						// checkAnimationMarkers runs again.
						newShipEntity.setDeltaLat(null);
						newShipEntity.setDeltaLon(null);
					}
				} catch (Exception e) {
					// A bad row is logged and skipped; rows merged before it stay in the map.
					Logger.debug("RB24","Invalid ship record " + i);
					e.printStackTrace();
				}
			}
		}

		Logger.debug("RB24","processNewShips done.");

		return arraySize;
	}

	/**
	 * Works out, for each visible moving ship, how far its position shifts per second along its
	 * heading, and stores the latitude and longitude shifts for animateShipsMove. Ground ships get
	 * their deltas cleared.
	 */
	protected void checkAnimationMarkers() {
		Logger.debug("RB24", "checkAnimationMarkers begin");

		synchronized (ships) {
			for (ShipEntity shipEntity : ships.values()) {

				if (shipEntity.isGroundShip()) {
					shipEntity.setDeltaLat(null);
					shipEntity.setDeltaLon(null);
					continue;
				}

				if (lastProcessedCount < AppConstants.MAX_ANIMATED_SHIPS && shipEntity.isVisible()
						&& shipEntity.getSSOG() != null && shipEntity.getSTHD() != null) {

					// Takes SSOG as knots, at 1.852 km per hour each. At 10 knots that is 18.52
					// km/h, about 0.00514 km per second.
					double dist = shipEntity.getSSOG() * 1.852 / 3600.0; // km/sec
					LatLng pred = GeoUtils.destinationPoint(shipEntity.getLocation(),
															shipEntity.getSTHD(),
															dist);
					if (pred != null) {
						double deltaLat = pred.latitude - shipEntity.getLocation().latitude;
						double deltaLon = pred.longitude - shipEntity.getLocation().longitude;

						shipEntity.setDeltaLat(deltaLat);
						shipEntity.setDeltaLon(deltaLon);						
					}
				}
			}
		}
		Logger.debug("RB24", "checkAnimationMarkers done ");
	}

	private boolean isSelected(ShipEntity ship) {
		return selectedShip != null && ship.getUniqueId().equals(selectedShip.getUniqueId());
	}

    /**
     * The cached image key has no heading, so the heading is shown by rotating the marker instead.
     */
    private BitmapDescriptor getCachedShipIcon(ShipEntity ship) {
    	return ImageManager.getCachedImage(ship.getSCGTDEC(), ship.getSST(), isSelected(ship), ship.isNOAA());
    }
        
    /**
     * The heading goes into the bitmap itself, so markers with these icons are drawn unrotated.
     * Only title slots 0 to 2 are filled here; slot 3 stays null.
     */
    private IconData getShipIcon(ShipEntity ship) {
    	IconData iconData = ImageManager.getImage(  ship.getSCGTDEC(), ship.getSST(),
    									                 	 	ship.getSTHD(), isSelected(ship), ship.isNOAA());

    	// Labels are added only at or below MAX_SHIPS_WITH_LABEL visible ships, and the free
    	// build fills in only SNAM.
    	if (lastProcessedCount <= AppConstants.MAX_SHIPS_WITH_LABEL
    		&& AppConstants.ALLOW_SHIP_TITLE) {
	    	String []title = new String[4];

			title[0] = ship.getSNAM();
			if (!AppConstants.isFREE) {
				title[1] = ship.getSCGTDEC();
				title[2] = ship.formatORGDST();
			}
    		iconData = ImageManager.getImageWithTitle(iconData.getBitmap(), title);
    	}
    	return iconData;
    }
    
    /**
     * Used when selection changes and uses the same threshold rule as processShipChanges to pick a
     * cached or a labeled icon. Ships without a marker are left alone.
     */
    private void setShipIcon(ShipEntity ship) {
    	if (ship.getMarker() != null) {
    		if (lastProcessedCount > AppConstants.MAX_SHIPS_WITH_LABEL) {
    			ship.getMarker().setIcon(getCachedShipIcon(ship));
    			ship.getMarker().setAnchor(0.5f, 0.5f);
    		} else {
		    	IconData iconData = getShipIcon(ship);
		    	ship.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(iconData.getBitmap()));
		    	ship.getMarker().setAnchor(iconData.getAnchorX(), iconData.getAnchorY());
    		}
    	}
    }

    /**
     * While animating, a ship also counts as in range when its moved marker is inside the bounds,
     * even if its reported location is not.
     */
    private boolean isInRange(ShipEntity shipEntity, LatLngBounds bounds) {
    	boolean result;
    	
    	result = bounds.contains(shipEntity.getLocation());
    	if (!result && animationEnabled && shipEntity.getMarker() != null)
    		result = bounds.contains(shipEntity.getMarker().getPosition());

    	return result;
    }
    
    /**
     * Extrapolates from the reported location by delta times the seconds since lastSeen, not step
     * by step. With deltaLat 0.00005 degrees per second and 10 s since the last data, the marker
     * sits 0.0005 degrees north. The selected ship's drawn track is extended to follow it.
     */
    public void animateShipsMove() {
    	LatLng cur;
    	Double dT;
    	
    	LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

    	synchronized (ships) {
			for (Iterator<ShipEntity> it = ships.values().iterator();it.hasNext();) {
				ShipEntity shipEntity = it.next();
				
				boolean inRange = isInRange(shipEntity, bounds);

				if (inRange && shipEntity.getDeltaLat() != null
						&& shipEntity.getDeltaLon() != null
						&& !shipEntity.isGroundShip() && shipEntity.getMarker() != null) {

					cur = shipEntity.getLocation();
					Long deltaTime = System.currentTimeMillis() - shipEntity.getLastSeen();
					dT = deltaTime / 1000.;
					LatLng newPos = new LatLng(cur.latitude + shipEntity.getDeltaLat() * dT,
											   cur.longitude + shipEntity.getDeltaLon() * dT);

					shipEntity.getMarker().setPosition(newPos);

					if (selectedShip != null
							&& selectedShip.getUniqueId().equals(shipEntity.getUniqueId())
							&& !trackHelper.isEmpty()) {
						trackHelper.appendPoint(map, newPos, shipEntity.getSTHD());
					}
				}
			}
		}
    }
    
    /**
     * True when the visible count crossed MAX_SHIPS_WITH_LABEL in either direction since the
     * previous pass, or on the first pass when at or below it. In that case every marker switches
     * between labeled and cached icons.
     */
    private boolean checkImageAlterNeeded(Integer prevVisibleCount) {
		// If MAX_SHIPS_WITH_LABEL were 50: previous 40 and now 60 gives true, previous 60 and now
		// 40 gives true, previous null and now 60 gives false.
		boolean labeledCondition = prevVisibleCount != null && prevVisibleCount <= AppConstants.MAX_SHIPS_WITH_LABEL;
        boolean alterTitle = (labeledCondition && lastProcessedCount > AppConstants.MAX_SHIPS_WITH_LABEL) ||
        					 (!labeledCondition && lastProcessedCount <= AppConstants.MAX_SHIPS_WITH_LABEL);
        return alterTitle;
    }

    /**
     * Main drawing pass on the main thread. It drops stale ships and counts visible ones, decides
     * whether every icon must change, then clusters, draws or hides each ship and clears its
     * flags. It then checks the selection and turns animation on or off.
     */
    public void refreshVisibleShips(float newZoom) {

		if (mapIsDragging) {
			Logger.debug("RB24", "refreshVisibleShips - still interacting");
			return;
		}

		Logger.debug("RB24", "refreshVisibleShips begin. Total: " + ships.size());

		Integer prevProcessedCount = lastProcessedCount;

		/* Reset */
		lastProcessedCount = 0;
		int cntDrawed = 0;

    	Projection prj = map.getProjection();
    	LatLngBounds bounds = prj.getVisibleRegion().latLngBounds;

		// The cell size is worked out again only when zoom changes or on the first pass. For a
		// region 1080px wide covering 60 degrees, x = 1080/20 + 1 = 55 and dLon is about 1.09
		// degrees.
		if (prevZoom == null || !prevZoom.equals(newZoom) || dLon == null) {
			Point p1 = prj.toScreenLocation(bounds.northeast);
			Point p2 = prj.toScreenLocation(bounds.southwest);
			
			int img_size = 20;
			int x =  Math.abs(p1.x - p2.x) / img_size + 1;
			int y =  Math.abs(p1.y - p2.y) / img_size + 1;

			dLon = (Math.abs(bounds.northeast.longitude - bounds.southwest.longitude)) / x;
			dLat = (Math.abs(bounds.northeast.latitude - bounds.southwest.latitude)) / y;

			prevZoom = newZoom;
		}

		HashMap<String, Integer> cluster = new HashMap<String, Integer>();
		// Below ZOOM_THRESHOLD only the first ship in each grid cell is drawn; later ships in the
		// same cell are hidden.
		boolean useClustering = newZoom < AppConstants.ZOOM_THRESHOLD;

		synchronized (ships) {
			for (Iterator<ShipEntity> it = ships.values().iterator();it.hasNext();) {
				ShipEntity shipEntity = it.next();

				// A ship not seen for TIMEOUT_TO_REMOVE_MARKER ms loses its marker and is removed
				// through the iterator, which avoids a ConcurrentModificationException; if it was
				// selected it is deselected first.
				Long lastSeenTimeout = System.currentTimeMillis() - shipEntity.getLastSeen();
				if (lastSeenTimeout >= AppConstants.TIMEOUT_TO_REMOVE_MARKER) {
					if (shipEntity.equals(selectedShip))
						deselectCurrentShip();
					if (shipEntity.getMarker() != null) {
						shipEntity.getMarker().remove();
						shipEntity.setMarker(null);
					}
					it.remove();
					continue;
				}

				boolean inRange = isInRange(shipEntity, bounds);

				shipEntity.setVisible(inRange);

				if (inRange) 
					lastProcessedCount = lastProcessedCount + 1; 
			}

			boolean alterImage = checkImageAlterNeeded(prevProcessedCount);

			Integer ix, iy;
			Logger.debug("RB24", "refreshVisibleShips prepared ranged. Total: " + ships.size());
			for (Iterator<ShipEntity> it = ships.values().iterator(); it.hasNext();) {

				ShipEntity shipEntity = it.next();

				// A ship with no marker gets ALTER_NEW in place of any pending flags, because a
				// new marker is built in full anyway.
				if (shipEntity.getMarker() == null)
					shipEntity.setFlags(ShipEntity.ALTER_NEW); // no marker yet
				else
					if (alterImage)
						shipEntity.addFlag(ShipEntity.ALTER_IMAGE); // title changed

				if (shipEntity.isVisible()) {
					ix = (int) (shipEntity.getLocation().longitude / dLon);
					iy = (int) (shipEntity.getLocation().latitude / dLat);

					String key = ix.toString() + ":" + iy.toString();
					// cntDrawed is tested before it is incremented, so up to MAX_DATA_RECORDS + 1
					// ships are drawn; with a limit of 100 that makes 101.
					if (cntDrawed > AppConstants.MAX_DATA_RECORDS || (useClustering && cluster.containsKey(key))) {
						shipEntity.setVisible(false);
					} else {
						cluster.put(key, 1);
						processShipChanges(shipEntity);
						cntDrawed++;
					}

				}

				// A hidden ship loses its marker, so when it is visible again it is flagged
				// ALTER_NEW and redrawn.
				if (!shipEntity.isVisible() && shipEntity.getMarker() != null) {
					shipEntity.getMarker().remove();
					shipEntity.setMarker(null);
				}

				// Flags are cleared after every pass, hidden ships included, so each change is
				// used by one refresh at most.
				shipEntity.setFlags(ShipEntity.ALTER_NONE);
			}

			// A selected ship that vanished or is hidden by clustering is deselected; otherwise
			// the panel gets the latest speed and status. A pending id is tried only when nothing
			// is selected.
			if (selectedShip != null) {
				ShipEntity ship = ships.get(selectedShip.getUniqueId());
				if (ship == null || ship.getMarker() == null) {
					deselectCurrentShip();
				} else {
					ballonHelper.updateDetails(ship.getUniqueId(), ship.getSSOG(), ship.getSST());
				}
			} else 
				if (postSelectedShipId != null) {
					selectShipById(postSelectedShipId);
				}
		}

		// Animation is off while clustering or when too many ships are visible; otherwise deltas
		// are worked out before the timer is allowed to use them.
		if (useClustering || lastProcessedCount >= AppConstants.MAX_ANIMATED_SHIPS) {
			animationEnabled = false;
		} else {
			checkAnimationMarkers();
			animationEnabled = true;
		}
		Logger.debug("RB24", "refreshVisibleShips done - visible: " + cntDrawed);
    }
	
	/**
	 * Builds or updates one visible ship's marker from its change flags. Labeled icons carry the
	 * heading in the bitmap and stay unrotated, while cached icons are rotated on the marker.
	 */
	private void processShipChanges(ShipEntity ship) {
        boolean ignoreRotation;
        boolean drawLabel;
        
        drawLabel = lastProcessedCount <= AppConstants.MAX_SHIPS_WITH_LABEL; 
        
        BitmapDescriptor bd = null;
        boolean imageAltered = false;
        float anchorX = 0.5f;
        float anchorY = 0.5f;

        // The icon is rebuilt when the title changed, when the marker is new, or when ALTER_SPEED or ALTER_SHD
        // is set while labels are drawn. Without labels, those changes need no new bitmap.
        if (ship.checkFlag(ShipEntity.ALTER_IMAGE) 
        	|| (ship.checkFlag(ShipEntity.ALTER_SPEED) && drawLabel)
        	|| (ship.checkFlag(ShipEntity.ALTER_SHD) && drawLabel) 
        	|| ship.checkFlag(ShipEntity.ALTER_NEW)) {

        	if (!drawLabel) {
        		bd = getCachedShipIcon(ship);
        	} else {
        		IconData iconData = getShipIcon(ship);
            	bd = BitmapDescriptorFactory.fromBitmap(iconData.getBitmap());
            	anchorX = iconData.getAnchorX();
            	anchorY = iconData.getAnchorY();
        	}
        	imageAltered = true;
        }

        // Any status whose icon is not "moving" is drawn without rotation.
        ignoreRotation = !AppConstants.ShipStatusEnum.findByCode(ship.getSST()).getIconName().equals("moving");
        
        // New markers are flat, so their rotation follows the map rather than the screen.
        if (ship.checkFlag(ShipEntity.ALTER_NEW)) {
        	MarkerOptions markerOptions = new MarkerOptions()
        			.position(ship.getLocation())
        			.flat(true)
        			.icon(bd)
        			.anchor(anchorX, anchorY);
        	if (drawLabel || ignoreRotation)
        		markerOptions.rotation(0);
        	else
        		markerOptions.rotation(ship.getSTHD().floatValue());
            
        	ship.setMarker(map.addMarker(markerOptions));
        } else {
        	if (imageAltered) {
	            ship.getMarker().setIcon(bd);
	            ship.getMarker().setAnchor(anchorX, anchorY);

	            if (drawLabel || ignoreRotation) {
	            	ship.getMarker().setRotation(0);
	            } else {
	            	ship.getMarker().setRotation(ship.getSTHD().floatValue());
	            	// Rotation is already applied here, so ALTER_SHD_PRECISE is cleared to skip the heading
	            	// block below.
	            	ship.clearFlag(ShipEntity.ALTER_SHD_PRECISE);
	            }
	        }

        	// The reported position is set here; while animation runs, the timer moves the marker
        	// from it on the next tick.
        	if (ship.checkFlag(ShipEntity.ALTER_LOCATION))
        		ship.getMarker().setPosition(ship.getLocation());

        	// Without labels a heading change only rotates the existing marker, with no new
        	// bitmap.
        	if (!drawLabel && ship.checkFlag(ShipEntity.ALTER_SHD_PRECISE)) {
	            	if (ignoreRotation) {
	            		ship.getMarker().setRotation(0);
	            	} else  {
	            		ship.getMarker().setRotation(ship.getSTHD().floatValue());	            		
	            	}
        	}
        }
    }

	/**
	 * The new list replaces the stored track; a track for a ship no longer in the map is dropped.
	 * Redrawing happens under the lock, and only if that ship is still selected.
	 */
	@Override
	public void onTrackReceived(Integer shipId, JSONArray trackArray) {
		Logger.debug("LOG", "got route for " + shipId);
		ArrayList<TrackEntity> tracks = TrackHelper.getListFromJson(trackArray);
		synchronized (ships) {
			ShipEntity ship = ships.get(shipId);
			if (ship != null) {
				// Replace old track history
				ship.setTracks(tracks);
			}
			updateSelectedTrack(shipId);
		}
	}

	/**
	 * Any drawn track is removed first, so a call for the wrong ship leaves none. At most the last
	 * 200 points are used; with 250 points drawing starts at index 50. Points with SCH above the
	 * selected snapshot's SCH are skipped, and the line ends at the marker's current position.
	 */
	private void updateSelectedTrack(Integer shipId) {
		Logger.debug("LOG", "update route for " + shipId);
		trackHelper.removeTracks();

		if (selectedShip == null || !selectedShip.getUniqueId().equals(shipId)
				|| ships.get(shipId) == null || ships.get(shipId).getMarker() == null) {
			Logger.debug("LOG", "Wrong selected ship for track data");
			return;
		}
		
		ArrayList<TrackEntity> tracks = ships.get(shipId).getTracks();

		int trackBegin = 0;
		if (tracks.size() > 200)
			trackBegin = tracks.size() - 200;
		
		int maxSCH = selectedShip.getSCH();
		TrackEntity track;

		for (int index = trackBegin; index < tracks.size(); index++) {
			track = tracks.get(index);
			if (track.getSCH() <= maxSCH)
				trackHelper.appendPoint(map, track.getPosition(), track.getBearing());
		}

		trackHelper.appendPoint(map, ships.get(shipId).getMarker().getPosition(), selectedShip.getSTHD());
		Logger.debug("LOG", "update route for " + shipId + " done. Points: " + tracks.size() + " TB: " + trackBegin);
	}

	/**
	 * Linear scan under the lock; returns null when no ship owns the marker.
	 */
	@Override
	public ShipEntity findShipByMarker(Marker marker) {
		ShipEntity shipEntity = null;

		synchronized (ships) {
			for (ShipEntity ship : ships.values()) {
				if (ship.getMarker() != null && ship.getMarker().equals(marker)) {
					shipEntity = ship;
					break;
				}
			}
		}
		return shipEntity;
	}

	/**
	 * Saves the camera target and zoom to settings before refreshing, so the map reopens where it
	 * was left.
	 */
	private Runnable updateShipsData = new Runnable() {
		@Override
		public void run() {
			appSettings.setMapPositionZoom((float) map.getCameraPosition().target.latitude,
										   (float) map.getCameraPosition().target.longitude,
											   	  	 map.getCameraPosition().zoom);

			refreshVisibleShips(map.getCameraPosition().zoom);
		}
	};

	/* Public methods */
	public void doUpdateAllImages() {
		synchronized (ships) {
			// ALTER_IMAGE makes the next refresh rebuild the icon of every drawn marker.
			for (ShipEntity entity : ships.values())
				entity.addFlag(ShipEntity.ALTER_IMAGE);
		}
		refreshVisibleShips(prevZoom);
	}
	
	/**
	 * Starts or stops location updates and the map's my-location layer from the current global
	 * setting.
	 */
	public void doLocationRequestChange() {
    	if (AppConstants.ALLOW_LOCATION) 
    		locationHelper.setupLocationRequest();
        else 
        	locationHelper.stopLocationRequest();
    	
    	if (map != null)
    		map.setMyLocationEnabled(AppConstants.ALLOW_LOCATION);
	}
	
	public void doMapTypeChange() {
		if (map != null) {
			map.setMapType(AppConstants.MAP_TYPE_INDEX);
			Logger.debug("MAP","MapType=" + AppConstants.MAP_TYPE_INDEX);
		}
	}

	public void doUnitsMeasureChange() {
		// Icons are rebuilt only while labeled icons are in use, i.e. at or below
		// MAX_SHIPS_WITH_LABEL visible ships.
		boolean change = (lastProcessedCount != null && lastProcessedCount <= AppConstants.MAX_SHIPS_WITH_LABEL); 
    	if (change) 
    		doUpdateAllImages();
	}
	
	/**
	 * Redraws the open panel for the selected ship without fetching new data.
	 */
	public void doTimeZoneChange() {
		synchronized (ships) {
			if (selectedShip != null) {
				ShipEntity ship = ships.get(selectedShip.getUniqueId());
				if (ship != null && ship.getMarker() != null)
					ballonHelper.updateDetails(false);
			}
		}
	}
	
	/**
	 * Replies for a ship that is no longer selected are ignored. A null reply or one with an
	 * "error" key shows a toast; otherwise the panel opens with the new details.
	 */
	@Override
	public void onInfoReceived(Integer shipId, JSONObject infoObject) {
		if (selectedShip != null && selectedShip.getUniqueId().equals(shipId)) {
			if (infoObject == null || infoObject.has("error")) {
				Logger.debug("LOG", "info ignored for received id=" + shipId + " selected=" + 
									(selectedShip == null ? "null" : selectedShip.getUniqueId()));
				if (infoObject != null) {
					try {
						Logger.debug("LOG","Info request response = " + infoObject.getString("error"));
				    } catch (JSONException e) {}
				}
				Toast.makeText(getActivity(), "No ship information found, please try again", Toast.LENGTH_SHORT).show();
			} else {
				ViewHolder.slideView(slideInfo, true);
				ballonHelper.setDetails(shipId, infoObject);
				ballonHelper.updateDetails(true);
			}
		} else
			Logger.debug("LOG", "Info ignored - wrong ship selected " + selectedShip);
	}

	/**
	 * Clears any pending id first, so a successful selection ends the retry. An id not yet in the
	 * data is kept and tried again after later refreshes.
	 */
	public void selectShipById(Integer uniqueId) {
		synchronized (ships){
			postSelectedShipId = null;
			ShipEntity shipEntity = ships.get(uniqueId);
			if (shipEntity != null) {
				Logger.debug("MAP", "ship clicked " + shipEntity.getUniqueId());
				shipClicked(shipEntity);
			} else {
				Logger.debug("MAP", "ship post selected " + uniqueId);
				postSelectedShipId = uniqueId;
			}
		}
	}

	/**
	 * Only clears the flag; the next camera change starts the update cycle.
	 */
	@Override
	public void onUpdateMapAfterUserInteraction() {
		Logger.debug("MSG", "stop drag");
		mapIsDragging = false;
	}

	/**
	 * Stops data requests and cancels any pending refresh so no marker work runs while the gesture
	 * is going on.
	 */
	@Override
	public void onStartMapDrag() {
		Logger.debug("MSG", "begin drag");
		mapIsDragging = true;
		dataRequestHelper.stop();
		postUpdateShipsHandler.removeCallbacks(updateShipsData);
	}

	public boolean isMapDragging() {
		return mapIsDragging;
	}

	/**
	 * Schedules the first data request, closes the splash and unlocks orientation. Hiding the
	 * splash is what lets long-press favourites and requestUpdateCycle run.
	 */
	public void initializationComplete() {
		Logger.debug("MAP", "Long press delay: " + ViewConfiguration.getLongPressTimeout() + "ms");
				
		dataRequestHelper.requestDataDelay(AppConstants.MAP_UPDATE_DELAY);
		listener.closeSplash();
		getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    splashImage.setVisibility(View.GONE);
	}

	public void onDataRequestPeriodChange() {
		dataRequestHelper.setPeriod(AppConstants.DATA_REQUEST_TIMEOUT);		
	}
	
	/**
	 * Debounces camera changes. Each call cancels the pending refresh and posts it again after
	 * SHIPS_UPDATE_DELAY, so a burst of changes gives one refresh after the last one. Nothing runs
	 * before loading completes, while dragging, or while the splash is shown.
	 */
	private void requestUpdateCycle() {
		Logger.debug("LOG", "requestUpdateCycle - dragging: " + mapIsDragging);

		if (!mapLoadedInternal || mapIsDragging
				|| splashImage.getVisibility() != View.GONE) {
			return;
		}

		dataRequestHelper.requestDataDelay(AppConstants.MAP_UPDATE_DELAY);
		postUpdateShipsHandler.removeCallbacks(updateShipsData);
		postUpdateShipsHandler.postDelayed(updateShipsData, AppConstants.SHIPS_UPDATE_DELAY);
	}

}
