// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, camera and listeners. Camera moves are
 * immediate and call the camera-change listener. The click methods let a test act as the user.
 */
public final class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean mMyLocationEnabled = false;

	private OnMyLocationButtonClickListener mMyLocationButtonClickListener = null;
	private OnCameraChangeListener mCameraChangeListener = null;
	private OnMarkerClickListener mMarkerClickListener = null;
	private OnInfoWindowClickListener mInfoWindowClickListener = null;
	private InfoWindowAdapter mInfoWindowAdapter = null;

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		mMyLocationButtonClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	// Moves the camera at once, then reports the new position.
	public void animateCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.target, update.zoom);
		if (mCameraChangeListener != null)
			mCameraChangeListener.onCameraChange(mCamera);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	// Removed markers lose their info window.
	public void clear() {
		for (Marker marker : mMarkers) {
			marker.hideInfoWindow();
		}
		mMarkers.clear();
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	// Used by Marker.showInfoWindow: the adapter's window, else its contents, else nothing.
	public View renderInfoWindow(Marker marker) {
		if (mInfoWindowAdapter == null)
			return null;
		View view = mInfoWindowAdapter.getInfoWindow(marker);
		if (view == null)
			view = mInfoWindowAdapter.getInfoContents(marker);
		return view;
	}

	// --- The user's actions, for tests ---

	// A tap on the my-location button, which is there only when my location and the button are
	// enabled. Returns the listener's answer, or false when there was no button or no listener.
	public boolean clickMyLocationButton() {
		if (!mMyLocationEnabled || !mUiSettings.isMyLocationButtonEnabled() || mMyLocationButtonClickListener == null)
			return false;
		return mMyLocationButtonClickListener.onMyLocationButtonClick();
	}

	// A tap on a marker of this map. Without a listener that handles it, the info window opens.
	public void clickMarker(Marker marker) {
		if (!mMarkers.contains(marker))
			throw new IllegalArgumentException("marker is not on this map");
		if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker))
			marker.showInfoWindow();
	}

	// A tap on a marker's info window, which must be shown.
	public void clickInfoWindow(Marker marker) {
		if (!mMarkers.contains(marker) || !marker.isInfoWindowShown())
			throw new IllegalStateException("info window is not shown");
		if (mInfoWindowClickListener != null)
			mInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
