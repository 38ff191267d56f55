/*
 * Wraps the map fragment's own view in a TouchableWrapper so touches on the map are seen before
 * the map handles them, and passes a listener to that wrapper. The listener can come from the
 * constructor or arrive later. It reaches the wrapper either right away, if onCreateView has
 * already built it, or when onCreateView runs.
 */
package com.draritia.android.shiptrax.customap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

public class CustomMapFragment extends MapFragment {
	
	public View mOriginalContentView;
	public TouchableWrapper mTouchView;
	
	private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;
	
	public CustomMapFragment() {}
	
	public CustomMapFragment(UpdateMapAfterUserInteraction listener) {
		this.updateMapAfterUserInteraction = listener;
	}
	
	public void setUpdateMapAfterUserInteraction(UpdateMapAfterUserInteraction listener) {
		this.updateMapAfterUserInteraction = listener;
		if (mTouchView != null)
			mTouchView.setUpdateMapAfterUserInteraction(updateMapAfterUserInteraction);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
	    Bundle savedInstanceState) {
	    mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
	    mTouchView = new TouchableWrapper(getActivity());
	    mTouchView.setUpdateMapAfterUserInteraction(updateMapAfterUserInteraction);
	    mTouchView.addView(mOriginalContentView);
	    return mTouchView;
	 }
	
	/**
	 * Returns the unwrapped map view rather than the wrapper from onCreateView; it is null until
	 * onCreateView has run.
	 */
	@Override
	public View getView() {
	    return mOriginalContentView;
	}
}
