// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target and a zoom, applied by GoogleMap.animateCamera.
 */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
