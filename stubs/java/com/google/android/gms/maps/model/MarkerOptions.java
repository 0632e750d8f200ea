// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition = null;
	private String mTitle = null;
	private String mSnippet = null;
	private BitmapDescriptor mIcon = null;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
