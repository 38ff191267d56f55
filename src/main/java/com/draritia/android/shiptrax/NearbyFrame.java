/*
 * Lists entries near the device's current location. Built with the activity as listener, it owns a
 * list adapter and a request controller. onCreateView binds the list, sets the global nearby
 * radius to its maximum and starts a request, which needs a location from the listener. The
 * controller answers through onNearbyReceived or onNearbyGetError; both stop the activity's
 * spinner, and received data reloads the adapter.
 */
package com.draritia.android.shiptrax;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draritia.android.shiptrax.adapters.NearbyAdapter;
import com.draritia.android.shiptrax.interfaces.INearbyCallbackListener;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.server.NearbyRequestController;
import com.draritia.android.shiptrax.utils.AppConstants;
import com.draritia.android.shiptrax.utils.Logger;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class NearbyFrame extends Fragment implements INearbyCallbackListener {
  private IServerCallbackListener listener;
  private NearbyAdapter adapter;
  private NearbyRequestController nearbyRequestController;

  /**
   * Leaves listener, adapter and controller null; only the listener constructor sets them up.
   */
  public NearbyFrame() {
  }

  public NearbyFrame(IServerCallbackListener listener) {
    this.listener = listener;
    this.adapter = new NearbyAdapter(this.listener);
    nearbyRequestController = new NearbyRequestController(this);
  }

  public void requestNearby() {
    Location location = listener.getCurrentLocation();
    // Without a location fix no request is sent and the spinner is never started, so nothing needs
    // stopping.
    if (location != null) {
      listener.setProgressBar(true);
      Logger.debug("NEAR", "Nearby request started: " + AppConstants.NEARBY_RADIUS_MAX);
      nearbyRequestController.run(location);

    } else {
      Logger.debug("NEAR", "Nearby request failed - no location data");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

    ListView list = rootView.findViewById(R.id.nearbyListId);
    list.setAdapter(adapter);
    // The radius is reset to its maximum each time the view is created, before the request goes
    // out.
    AppConstants.NEARBY_RADIUS = AppConstants.NEARBY_RADIUS_MAX;
    requestNearby();
    return rootView;
  }

  public void updateFragmentView(JSONArray array) {
    Logger.debug("NEAR", "Refresh nearby array " + array);
    adapter.reloadNearby(array);
    // The adapter always takes the new data, but the list is told to redraw only while the
    // fragment is visible.
    if (isVisible()) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onNearbyGetError(String message) {
    // The spinner started in requestNearby is stopped on failure as well as success.
    listener.setProgressBar(false);
    Logger.debug("NEAR", "Nearby event request error " + message);
  }

  @Override
  public void onNearbyReceived(JSONArray array) {
    listener.setProgressBar(false);
    Logger.debug("NEAR", "Nearby count received: " + array.length());
    updateFragmentView(array);
  }
}
