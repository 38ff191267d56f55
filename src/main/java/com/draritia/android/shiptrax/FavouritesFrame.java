/*
 * Shows the saved favourites as a list. The adapter built from the listener in the constructor is
 * reloaded each time the view is made and then attached, and a hint is shown through ShowHintOnce.
 */
package com.draritia.android.shiptrax;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draritia.android.shiptrax.adapters.FavouritesAdapter;
import com.draritia.android.shiptrax.interfaces.IServerCallbackListener;
import com.draritia.android.shiptrax.utils.ShowHintOnce;

public class FavouritesFrame extends Fragment {
  private FavouritesAdapter adapter;

  public FavouritesFrame() {
  }

  public FavouritesFrame(IServerCallbackListener listener) {
    this.adapter = new FavouritesAdapter(listener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is the list itself.
    ListView list = (ListView) inflater.inflate(R.layout.fragment_favourites, container, false);
    // Reloaded on every onCreateView, so favourites added or deleted elsewhere appear when the
    // screen is shown again.
    adapter.reloadFavourites();
    list.setAdapter(adapter);
    ShowHintOnce.showFavoritesHint(getActivity());
    return list;
  }
}
