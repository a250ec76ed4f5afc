// Stand-in for Google Maps' Marker: a marker drawn on the stand-in map, with its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final MarkerOptions mOptions;
	private final GoogleMap mMap;
	/** Set by the map that draws it. */
	public boolean infoWindowShown;

	public Marker(MarkerOptions options, GoogleMap map) {
		mOptions = options;
		mMap = map;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	@Override
	public String toString() {
		String s = mOptions.title + " " + mOptions.position + (mOptions.icon == null ? "" : " " + mOptions.icon);
		return infoWindowShown ? s + " [" + mOptions.title + ": " + mOptions.snippet + "]" : s;
	}
}
