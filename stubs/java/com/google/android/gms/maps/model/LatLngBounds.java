// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
