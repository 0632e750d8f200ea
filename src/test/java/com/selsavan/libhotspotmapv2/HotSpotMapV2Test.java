package com.selsavan.libhotspotmapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selsavan.libcommon.network.HTTPRequestHelper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class HotSpotMapV2Test {

	static final String DIRECTORY = "http://service.hotspot.example/mobile/hotspots.php";

	@Before
	public void setUp() throws Exception {
		OperatorServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// An app that sets the map up in code: at most 2 hotspots, no search bar, default icons, GPS off.
	@Test
	public void settingsInCodeLimitHotspotsAndTurnGpsOff() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		HotSpotMapV2 hotspotMap = new HotSpotMapV2();
		hotspotMap.setServerUrl(DIRECTORY);
		hotspotMap.setMaxHotSpot(2);
		hotspotMap.setDisplaySearchBar(false);
		hotspotMap.setDefaultLocationLatitude(33.5731);
		hotspotMap.setDefaultLocationLongitude(-7.5898);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hotspotMap).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		hotspotMap.setEnableGps(false);

		FragmentMap fragmentMap = (FragmentMap) hotspotMap.getChildFragmentManager()
				.findFragmentById(R.id.map_fragment_container);
		GoogleMap map = fragmentMap.getMap();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(34.02);
		fix.setLongitude(-6.84);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		// No search bar; the fix is ignored, the camera stays on the default location
		assertEquals(View.GONE, hotspotMap.getView().findViewById(R.id.auto_complete_textview).getVisibility());
		assertFalse(map.isMyLocationEnabled());
		assertEquals(33.5731, map.getCameraPosition().target.latitude, 1e-9);
		List<String> shown = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			shown.add(marker.getTitle() + "/" + marker.getIcon().getHue());
		// The default red marker for the user, azure ones for the 2 hotspots nearest the centre
		assertEquals(Arrays.asList("null/0.0", "Place Mohammed V/210.0", "Gare Casa Port/210.0"), shown);

		// The directory's helper: a failing status is an error, not a body

		assertThrows(IOException.class, () -> HTTPRequestHelper.ExecuteRequest(
				"http://service.hotspot.example/mobile/nowhere.php", new StringEntity("latmin=0")));
	}

	// A map fragment with no settings, on a device with no known location: my-location still works
	@Test
	public void myLocationWithoutDefaultOrFixKeepsTheMap() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		FragmentMap fragmentMap = new FragmentMap();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragmentMap).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragmentMap.getMap().clickMyLocationButton());
		assertEquals(0, fragmentMap.getMap().getCameraPosition().target.latitude, 0);
	}
}
