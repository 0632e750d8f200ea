// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps.model;

/**
 * A marker image: a drawable resource, or the default marker in a hue (resource id 0).
 */
public final class BitmapDescriptor {

	private final int mResourceId;
	private final float mHue;

	BitmapDescriptor(int resourceId, float hue) {
		mResourceId = resourceId;
		mHue = hue;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public float getHue() {
		return mHue;
	}
}
