/*
 * A map fragment that follows the device location and shows hotspots fetched for the currently
 * visible map region. onActivityCreated reads the fragment arguments and then configures the map.
 * onResume starts location listening, which centers the camera on a last known fix or on the
 * default location. Every camera move stores the visible bounds and schedules a delayed refresh
 * through refreshHandler. That refresh runs QueryTask, which posts the bounds to up to two server
 * URLs and parses the JSON replies on a background thread, then clears the map and redraws the
 * user marker and the hotspot markers on the main thread.
 */
package com.selsavan.libhotspotmapv2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsavan.libcommon.network.HTTPRequestHelper;
import com.selsavan.libhotspotmapv2.entities.HotSpot;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentMap extends SupportMapFragment implements LocationListener {
	/**
	 * Assigned by StartLocationListening and set back to null by StopLocationListening;
	 * onLocationChanged relies on it being set while updates are registered.
	 */
	LocationManager m_LocationManager = null;
	/**
	 * Visible region last reported by the camera listener; QueryTask reads it on its background
	 * thread and skips the query while it is still null.
	 */
	LatLngBounds m_Bounds = null;
	
	/**
	 * Becomes true once centerMap has moved the camera; after that, location updates no longer
	 * move the camera.
	 */
	boolean mMapCentered = false;
	boolean mEnableGPSOnStart = true;
	/**
	 * Latest device position, starting at 0,0; it is used for centering, as the start point for
	 * directions and as the base of the placeholder hotspot.
	 */
	Double m_Latitude = 0d;
	Double m_Longitude = 0d;

	/**
	 * Last coordinate passed to centerMapToCoordinate with both values non-null; QueryTask draws
	 * the user marker here, so no user marker appears until that method has moved the camera once.
	 */
	Double localLatitude = null;
	Double localLongitude = null;

	String serverHotspotUrl = null;
	String serverHotspotUrl2 = null;

	/**
	 * Appended to each request URL as the hotspots parameter; getInt yields 0 for a missing key,
	 * and with no argument bundle the value stays null and is concatenated as the text null.
	 */
	Integer maxHotSpot = null;

	/**
	 * getDouble returns 0.0 for a missing key, so once a bundle is present these are never null,
	 * and a missing default becomes 0,0.
	 */
	Double defaultLocationLatitude = null;
	Double defaultLocationLongitude = null;

	/**
	 * Drawable resource ids resolved from names in the arguments; 0 means none is set, and marker
	 * drawing then falls back to default pins.
	 */
	Integer resIdUserIcon = 0;
	Integer resIdHotspotIcon = 0;
	Integer resIdHotspotIcon2 = 0;
	
	public static final String ARG_ENABLE_GPS_ON_START = "com.selsavan.fragmentmaps.hotspot_enable_gps_on_start";
	public static final String ARG_SERVER_URL = "com.selsavan.fragmentmaps.serverurl";
	public static final String ARG_SERVER_URL2 = "com.selsavan.fragmentmaps.serverurl2";
	public static final String ARG_MAX_HOTSPOT = "com.selsavan.fragmentmaps.maxhotspot";
	public static final String ARG_DEFAULT_LOCATION_LATITUDE = "com.selsavan.fragmentmaps.defaultlocationlatitude";
	public static final String ARG_DEFAULT_LOCATION_LONGITUDE = "com.selsavan.fragmentmaps.defaultlocationlongitude";
	public static final String ARG_DEFAULT_USER_LOCATION_ICON = "com.selsavan.fragmentmaps.user_location_icon";
	public static final String ARG_DEFAULT_HOTSPOT_LOCATION_ICON = "com.selsavan.fragmentmaps.hotspot_location_icon";
	public static final String ARG_DEFAULT_HOTSPOT_LOCATION_ICON2 = "com.selsavan.fragmentmaps.hotspot_location_icon2";
	public static final String ARG_HOTSPOT_COUNT_TO_DISPLAY = "com.selsavan.fragmentmaps.hotspotcounttodisplay";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		loadBundleArguments();
		
		initMap();
	}
	

	public void loadBundleArguments() {
		
		Context context = getActivity();
		if (context != null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				// getBoolean defaults to false, so a bundle without this key turns GPS off at
				// start, while having no bundle at all keeps the field's initial true.
				mEnableGPSOnStart = bundle.getBoolean(ARG_ENABLE_GPS_ON_START);
				serverHotspotUrl = bundle.getString(ARG_SERVER_URL);
				serverHotspotUrl2 = bundle.getString(ARG_SERVER_URL2);
				maxHotSpot = bundle.getInt(ARG_MAX_HOTSPOT);
				defaultLocationLatitude = bundle.getDouble(ARG_DEFAULT_LOCATION_LATITUDE);
				defaultLocationLongitude = bundle.getDouble(ARG_DEFAULT_LOCATION_LONGITUDE);
	
				// Names are looked up as drawables in the host package; getIdentifier returns 0
				// for an unknown name, which later selects the default marker.
				String str = bundle.getString(ARG_DEFAULT_USER_LOCATION_ICON);
				if ((str !=null) && (str.length() > 0))
					resIdUserIcon = getResources().getIdentifier("drawable/" + str, null, context.getPackageName());
	
				str = bundle.getString(ARG_DEFAULT_HOTSPOT_LOCATION_ICON);
				if ((str !=null) && (str.length() > 0))
					resIdHotspotIcon = getResources().getIdentifier("drawable/"+ str, null, context.getPackageName());
				
				str = bundle.getString(ARG_DEFAULT_HOTSPOT_LOCATION_ICON2);
				if ((str !=null) && (str.length() > 0))
					resIdHotspotIcon2 = getResources().getIdentifier("drawable/"+ str, null, context.getPackageName());
			}
			
			// Default location valid...
			m_bDefaultLocation = (defaultLocationLatitude != null) && (defaultLocationLongitude != null);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		// Updates are removed before the superclass pause, so no location callbacks arrive while
		// the fragment is paused.
		StopLocationListening();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Only the start-time setting is checked here; setEnableGps does not change
		// mEnableGPSOnStart, so a pause and resume restores the start-time behaviour.
		if (mEnableGPSOnStart)
			StartLocationListening();
		super.onResume();
	}
	
	/**
	 * Switches location tracking and the map's my-location layer together; enabling re-reads the
	 * last known fix, which may move the camera.
	 */
	public void setEnableGps(boolean bEnable) {
		if (bEnable) {
			StartLocationListening();
		}
		else {
			StopLocationListening();
		}
		
		GoogleMap map = getMap();
		if (map != null) {
			map.setMyLocationEnabled(bEnable);
		}
	}
	
	// Start location listening
	private void StartLocationListening() {
		
		// The manager must be assigned before GetBestProvider runs, because that method returns
		// null while the manager is null.
		m_LocationManager = (LocationManager)getActivity().getSystemService( Context.LOCATION_SERVICE );
		
		String strProvider = GetBestProvider();

		Location location = m_LocationManager.getLastKnownLocation(strProvider);
		
		// Example: the best provider is gps with no cached fix, and network is enabled; the
		// network provider's fix is used, and updates below are requested from network instead of
		// gps.
		if ((location == null) && (m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				&& (!strProvider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))) {
			strProvider = LocationManager.NETWORK_PROVIDER;
			location = m_LocationManager.getLastKnownLocation(strProvider);
		}
		
		// Adjust provider here...
		if (location != null)
			m_strCurrentProvider = strProvider;

		
		// The flag is true after arguments were loaded, so the first start prefers the default
		// location over a real fix; the else branch clears the flag, so later starts use a real
		// fix whenever one exists.
		if ((location != null) && (!m_bDefaultLocation)) {
			m_Latitude = location.getLatitude();
			m_Longitude = location.getLongitude();
			centerMap();
		}
		else {
			// Use the default location once, or when no location could be obtained
			m_bDefaultLocation = false;
			// If either default coordinate is null this does not move the camera, and m_Latitude
			// and m_Longitude keep their values.
			centerMapToCoordinate(defaultLocationLatitude, defaultLocationLongitude);
			if ((defaultLocationLatitude != null) && (defaultLocationLongitude != null)) {
				m_Latitude = defaultLocationLatitude;
				m_Longitude = defaultLocationLongitude;
			}

		}
		
		// Updates are requested at most every 10 seconds and for moves of at least 1 metre,
		// delivered to onLocationChanged through this listener.
		m_LocationManager.requestLocationUpdates(strProvider, 10000, 1, this);
	}
	
	// Stop location listening
	private void StopLocationListening() {
		// The manager is set to null after its updates are removed, so a second call does nothing.
		if (m_LocationManager != null) {
				m_LocationManager.removeUpdates(this);
		}
		m_LocationManager = null;
	}

	private String m_strCurrentProvider = "";
	private boolean m_bDefaultLocation = false;

	
	// Get the best provider...
	private String GetBestProvider() {
		String strProviderToUse = null;
		
		// Criteria used to get the best provider...
		Criteria providerCriteria = new Criteria();
		// Low accuracy lets getBestProvider choose a coarse provider, and the true argument limits
		// the choice to enabled providers.
		providerCriteria.setAccuracy(Criteria.ACCURACY_LOW);
		
		
		if ( m_LocationManager != null ) {	
			strProviderToUse = m_LocationManager.getBestProvider(providerCriteria, true);
			
			// Provider NULL or empty... use network provider
			if ((strProviderToUse == null) || (strProviderToUse.length()==0)) {
				// Network is the fallback when no enabled provider matches; the result is null
				// only when no location manager is set.
				strProviderToUse = LocationManager.NETWORK_PROVIDER;
			}
		}

		return strProviderToUse;
	}
	
	private void initMap() {
		GoogleMap map = getMap();
		if (map != null) {
			
			if (mEnableGPSOnStart) {
				// Enable my location now !
				map.setMyLocationEnabled(true);
			}
			
			// Rotation gestures and zoom buttons are off and the my-location button stays on; its
			// click goes to myLocationClick, which recenters and returns true to consume the
			// event.
			UiSettings uiSettings = map.getUiSettings();
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(true);
			
			map.setOnMyLocationButtonClickListener(myLocationClick);
			map.setOnCameraChangeListener(cameraChangeListener);
			map.setOnMarkerClickListener(onMarkerClick);
			map.setOnInfoWindowClickListener(onInfoWindowClick);
			
			// A null from getInfoWindow keeps the default window frame, and getInfoContents
			// supplies the inner view; hotspot markers carry name and city as title and snippet,
			// while the user marker has neither, so its text views keep their layout text.
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}
		
				@Override
				public View getInfoContents(Marker marker) {
					
					String strText1 = marker.getTitle();
					String strText2 = marker.getSnippet();
					View view = getLayoutInflater(null).inflate(R.layout.hotspotmap_infowindow, null);
					if (strText1 != null) {
						TextView st1 = (TextView)view.findViewById(R.id.map_marker_text1);
						st1.setText(strText1); 
					}
					
					if (strText2 != null) {
						TextView st2 = (TextView)view.findViewById(R.id.map_marker_text2);
						st2.setText(strText2);
					}
					
					return view;
				}
			});
		}
	}

	public void centerMapToCoordinate(Double latitude, Double longitude) {
		GoogleMap map = getMap();
		// The stored local coordinates change only when the camera actually moves, always at zoom
		// level 13.
		if ((map != null) && (latitude!=null & longitude!=null)) {
			localLatitude = latitude;
			localLongitude = longitude;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13));
		}
	}

	private void centerMap() {
		GoogleMap map = getMap();
		if (map != null) {
			// Setting the flag here stops later onLocationChanged calls from moving the camera
			// again.
			mMapCentered = true;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_Latitude, m_Longitude), 13));
		}
	}
	
	private void boundsChanged() {
		// The refresh is debounced: each camera change cancels the pending message and schedules a
		// new one a second later; changes at 0, 400 and 900 ms give a single query at about 1900
		// ms.
		refreshHandler.removeMessages(0);
		refreshHandler.sendEmptyMessageDelayed(0, 1000);
	}
    
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage and the task start run there.
	 */
	Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// While a task is running the refresh is pushed back another second instead of
        	// starting a second task, so at most one QueryTask runs at a time.
        	if (m_TaskRunning) {
        		// Query still running: retry later
        		boundsChanged();
        	}
        	else {
        		new QueryTask().execute();
        	}
        }
	};

	
	private GoogleMap.OnMyLocationButtonClickListener myLocationClick = new GoogleMap.OnMyLocationButtonClickListener() {
		@Override
		public boolean onMyLocationButtonClick() {
			centerMap();
			return true;
		}
	};
	
	private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		
		@Override
		public void onCameraChange(CameraPosition position) {
			GoogleMap map = getMap();
			if (map != null) {
				// The bounds are stored before the refresh is scheduled, so the delayed query uses
				// the latest camera view.
				m_Bounds = map.getProjection().getVisibleRegion().latLngBounds;
				boundsChanged();
			}

		}
	};
	

	
	Marker m_lastMarker = null;
	private GoogleMap.OnMarkerClickListener onMarkerClick = new GoogleMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			
			// Tapping the open marker again closes its window; tapping another marker closes the
			// previous window and opens the new one. Returning true suppresses the map's default
			// marker handling.
			if (m_lastMarker != null) {
				m_lastMarker.hideInfoWindow();
				if (m_lastMarker.equals(marker)) {
					m_lastMarker = null;
					return true;
				}
			}

			marker.showInfoWindow();
			m_lastMarker = marker;

			return true;
		}
	};
	
	private GoogleMap.OnInfoWindowClickListener onInfoWindowClick = new GoogleMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) {
			// The last known device position is passed as the start and the tapped marker's
			// position as the destination.
			LatLng posMarker = marker.getPosition();
			MapFunctions mapfunction = new MapFunctions(getActivity());
			mapfunction.ShowDirection(m_Latitude, m_Longitude, posMarker.latitude, posMarker.longitude);
		}
	};
	
	
	/**
	 * Accessed only on the main thread: it is set in onPreExecute, cleared in onPostExecute and
	 * checked by refreshHandler.
	 */
	boolean m_TaskRunning = false;
	
	private class QueryTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Each task has its own list; doInBackground fills it, and onPostExecute reads it after
		 * the background work finishes.
		 */
		List<HotSpot> hotSpots = new ArrayList<HotSpot>();

		@Override
		protected void onPreExecute() {
			m_TaskRunning = true;
			hotSpots.clear();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			GoogleMap map = getMap();
			if (map != null) {
				// clear() removes every marker, including the user marker, so both kinds are
				// redrawn below, and m_lastMarker is reset because its marker is gone.
				map.clear();
				
				// Hide opened info window...
				if (m_lastMarker != null) {
					if (m_lastMarker.isInfoWindowShown())
						m_lastMarker.hideInfoWindow();
				}
				m_lastMarker = null;
				
				// Add local position if possible...
				if (localLatitude != null & localLongitude != null) {
						// add new position on map...
						MarkerOptions options = new MarkerOptions(); 
	
						// Add user position...
						options.position(new LatLng(localLatitude, localLongitude));
		
						// Any failure loading the custom user icon falls back to a default pin
						// with hue 0.
						try {
							if (resIdUserIcon != 0) {
								BitmapDescriptor iconUser = BitmapDescriptorFactory.fromResource(resIdUserIcon);
								if (iconUser!= null)
									options.icon(iconUser);
								else	
									options.icon(BitmapDescriptorFactory.defaultMarker(0));
							}
							else {						
								options.icon(BitmapDescriptorFactory.defaultMarker(0));
							}
						}
						catch (Exception exc) {
							options.icon(BitmapDescriptorFactory.defaultMarker(0));
						}
						
						map.addMarker(options);
				}
				

				// Each hotspot carries the icon chosen for its source: resIdHotspotIcon for the
				// first URL, and resIdHotspotIcon2 for the second URL or the placeholder.
				for (int i=0;i<hotSpots.size();i++) {
					HotSpot hotSpot = hotSpots.get(i);
					MarkerOptions options = new MarkerOptions(); 
					
					// Add now !
					options.position(new LatLng(hotSpot.getLatitude(), hotSpot.getLongitude()));
					options.title(hotSpot.getName());
					options.snippet(hotSpot.getCity());
					
					try {
						int iIcon = hotSpot.getIcon();
						if (iIcon != 0) {
							BitmapDescriptor iconHotSpot = BitmapDescriptorFactory.fromResource(iIcon);
							if (iconHotSpot != null)
								options.icon(iconHotSpot);
							else	
								options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
						}
						else {						
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
						}
					}
					catch (Exception e) {
						options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
					}
					

					map.addMarker(options);
				}
				
			}
			
			m_TaskRunning = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// With no bounds yet the list stays empty, so onPostExecute redraws only the user
			// marker.
			if (m_Bounds != null) {
				try{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
					nameValuePairs.add(new BasicNameValuePair("latmin", Double.valueOf(m_Bounds.southwest.latitude).toString()));
					nameValuePairs.add(new BasicNameValuePair("longmin", Double.valueOf(m_Bounds.southwest.longitude).toString()));
					nameValuePairs.add(new BasicNameValuePair("latmax", Double.valueOf(m_Bounds.northeast.latitude).toString()));
					nameValuePairs.add(new BasicNameValuePair("longmax", Double.valueOf(m_Bounds.northeast.longitude).toString()));
		
					AbstractHttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
		
					String strResult = "";
					// First URL only: only it is queried. Second only: only it is queried. Both:
					// results are appended in order. Neither: a single placeholder is added near
					// the device position.
					if (!TextUtils.isEmpty(serverHotspotUrl)) {
						strResult = HTTPRequestHelper.ExecuteRequest(serverHotspotUrl + "?hotspots=" + maxHotSpot, entity);
						parseJsonResponse(strResult, resIdHotspotIcon);
					}
					// Nothing defined ?
					else if (TextUtils.isEmpty(serverHotspotUrl2)) {
						defineFakeHotspot(resIdHotspotIcon2);
					}
					
					if (!TextUtils.isEmpty(serverHotspotUrl2)) {
						strResult = HTTPRequestHelper.ExecuteRequest(serverHotspotUrl2 + "?hotspots=" + maxHotSpot, entity);
						parseJsonResponse(strResult, resIdHotspotIcon2);
					}

				}
				catch (Exception e){	
				}
			}
			
			return null;
		}
		
		private void parseJsonResponse(String response, int resIcon)
		{
			try {

				JSONTokener tokener = new JSONTokener(response);
				// A reply that is not a JSON object fails the cast and is dropped; a missing or
				// mistyped field stops parsing at that entry, and earlier entries are kept.
				JSONObject jsonHotSpotObject = (JSONObject)tokener.nextValue();
				
				Integer hotSpotCount=0;
				// Hotspots are read from keys "0", "1", "2" and so on, stopping at the first
				// missing index; keys 0, 1 and 3 yield two hotspots.
				while (jsonHotSpotObject.has(String.valueOf(hotSpotCount))) {
					JSONObject hotspotobject = jsonHotSpotObject.getJSONObject(String.valueOf(hotSpotCount));
					HotSpot hotSpot = new HotSpot();

					hotSpot.setName(hotspotobject.getString("Name"));
					hotSpot.setAddress1(hotspotobject.getString("Address1"));
					hotSpot.setAddress2(hotspotobject.getString("Address2"));
					hotSpot.setCity(hotspotobject.getString("City"));
					hotSpot.setZipCode(hotspotobject.getString("Zip Code"));
					hotSpot.setState(hotspotobject.getString("State"));
					// Restricted access is true only when the field equals that literal, ignoring
					// case.
					hotSpot.setRestrictedAccess(hotspotobject.getString("Restricted Access").equalsIgnoreCase("N3"));
					hotSpot.setLatitude(hotspotobject.getDouble("Latitude"));
					hotSpot.setLongitude(hotspotobject.getDouble("Longitude"));
					hotSpot.setDistance(hotspotobject.getDouble("Distance"));

					hotSpot.setIcon(resIcon);
					
					hotSpots.add(hotSpot);
					hotSpotCount++;
				}
			}
			catch (Exception e) {
				
			}
		}

		private void defineFakeHotspot(int resIcon) {

			HotSpot hotSpot = new HotSpot();

			hotSpot.setName("Hotspot");
			hotSpot.setAddress1("Adress1");
			hotSpot.setAddress2("Adress2");
			hotSpot.setCity("City");
			hotSpot.setZipCode("Zip");
			hotSpot.setState("State");
			hotSpot.setRestrictedAccess(false);
			// The placeholder sits 0.005 degrees north and east of the current position, about 550
			// metres north.
			hotSpot.setLatitude(m_Latitude+0.005);
			hotSpot.setLongitude(m_Longitude+0.005);
			hotSpot.setDistance(0);
		
			hotSpot.setIcon(resIcon);
	
			hotSpots.add(hotSpot);

		}


	}

	@Override
	public void onLocationChanged(Location location) {
		
		// The best enabled provider is checked on every fix; when it differs from the provider in
		// use, updates are requested from it for the same listener, replacing the earlier
		// registration.
		String strRealProvider = GetBestProvider();
		
		// Real provider changed ???
		if ((strRealProvider != null) && (!strRealProvider.isEmpty()) && 
				(!strRealProvider.equalsIgnoreCase(m_strCurrentProvider))) {
			
			// Adjust it here...
			m_strCurrentProvider = strRealProvider;
			m_LocationManager.requestLocationUpdates(m_strCurrentProvider, 10000, 1, this);
			
		}
		
		// Coordinates update on every fix, but the camera follows only until the first centering.
		m_Latitude = location.getLatitude();
		m_Longitude = location.getLongitude();
		if (!mMapCentered)
			centerMap();
	}

	/**
	 * Provider enable and disable events are ignored; switching providers happens only in
	 * onLocationChanged.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
