// Stand-in for Google Maps' SupportMapFragment: its view is a plain text map that lists the camera and markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		mMap = new GoogleMap(view);
		return view;
	}

	/** The map, once the fragment's view exists; null before. */
	public GoogleMap getMap() {
		return mMap;
	}
}
