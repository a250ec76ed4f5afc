// Stand-in for Google Maps' CameraUpdate: where the camera looks and how close.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	@Override
	public String toString() {
		return "camera " + mTarget + " zoom " + mZoom;
	}
}
