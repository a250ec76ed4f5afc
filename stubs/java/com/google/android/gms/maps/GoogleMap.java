// Stand-in for Google Maps' GoogleMap: keeps the camera and the markers and draws them as lines of text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final TextView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera;

	GoogleMap(TextView view) {
		mView = view;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		draw();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		mMarkers.add(marker);
		draw();
		return marker;
	}

	/** Called by Marker.showInfoWindow: only one info window is open at a time. */
	public void showInfoWindow(Marker infoWindow) {
		for (Marker m : mMarkers) {
			m.infoWindowShown = m == infoWindow;
		}
		draw();
	}

	private void draw() {
		StringBuilder sb = new StringBuilder();
		if (mCamera != null) {
			sb.append(mCamera).append('\n');
		}
		for (Marker m : mMarkers) {
			sb.append(m).append('\n');
		}
		mView.setText(sb);
	}
}
