/*
 * Stand-in for the Google Maps Android API (which can't be had here): the fragment holding a map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapSurface(getActivity(), map);
	}

	/**
	 * The map exists from the fragment's construction on, before its view does.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
