// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The screen area of a camera position. The view is VIEW_WIDTH_TILES tiles wide and as tall, and a
 * tile spans 360/2^zoom degrees, in longitude and (plainly, no Mercator) in latitude too.
 */
public final class Projection {

	static final int VIEW_WIDTH_TILES = 2;	// a 512 px-wide view of 256 px tiles

	private final CameraPosition mCamera;

	Projection(CameraPosition camera) {
		mCamera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double half = VIEW_WIDTH_TILES * 360.0 / Math.pow(2, mCamera.zoom) / 2;
		double lat = mCamera.target.latitude;
		double lng = mCamera.target.longitude;
		// Clamped to the world, so south-west stays below and left of north-east.
		LatLng southwest = new LatLng(Math.max(lat - half, -90), Math.max(lng - half, -180));
		LatLng northeast = new LatLng(Math.min(lat + half, 90), Math.min(lng + half, 180));
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
