// Stand-in for Google Maps' BitmapDescriptor: the image a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	@Override
	public String toString() {
		return "icon#" + Integer.toHexString(mResourceId);
	}
}
