// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker made by GoogleMap.addMarker. Its info window is the view the map's InfoWindowAdapter
 * gives when it is shown.
 */
public final class Marker {

	private final GoogleMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private boolean mInfoWindowShown = false;
	private View mInfoWindow = null;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void showInfoWindow() {
		mInfoWindow = mMap.renderInfoWindow(this);
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	// The shown info window's view (null when hidden or when the map has no adapter).
	public View getInfoWindow() {
		return mInfoWindow;
	}
}
