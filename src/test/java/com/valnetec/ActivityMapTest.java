/*
 * Drives the map screen end to end under Robolectric. A click on the main screen's map button
 * starts ActivityMap, and the GoogleMap inside its hotspot fragment is then checked at each step:
 * its markers from the local OperatorServer, a simulated GPS fix, two address searches, the search
 * bar's filter, and directions opened from a marker. AsyncTasks run inline and the main looper is
 * advanced by hand, so each assertion sees the work queued by the step before it.
 */
package com.valnetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selsavan.libhotspotmapv2.FragmentMap;
import com.selsavan.libhotspotmapv2.HotSpotMapV2;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest {

	@Before
	public void setUp() throws Exception {
		// start() builds the shared server only on the first call in the JVM and later returns the
		// same one; nothing is reset here, so counts and sessions left by other test classes
		// remain.
		OperatorServer.start();
		// Any AsyncTask the screens start does its background work synchronously, so its result is
		// already queued on the main looper when the idles below run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Describes each marker as title/snippet/icon resource id, in the map's marker order; a marker
	 * with no title or snippet gives the text null, as the user's marker does below.
	 */
	static List<String> markers(GoogleMap map) {
		List<String> shown = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			shown.add(marker.getTitle() + "/" + marker.getSnippet() + "/" + marker.getIcon().getResourceId());
		return shown;
	}

	/**
	 * Types the text and fires the search action as the keyboard would, then runs a second of
	 * main-looper time so that delayed work posted by the search has its turn.
	 */
	static void search(TextView searchBar, String text) {
		searchBar.setText(text);
		searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	// The layout's settings: directory URL, 20 hotspots at most, search bar, Casablanca, both icons.
	@Test
	public void loginMapButtonShowsHotspotsSearchesAndOpensDirections() throws Exception {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		main.findViewById(R.id.buttonShowMap).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMap.class.getName(), started.getComponent().getClassName());

		ActivityMap activity = Robolectric.buildActivity(ActivityMap.class, started).setup().get();
		HotSpotMapV2 hotspotMap = (HotSpotMapV2) activity.getSupportFragmentManager().findFragmentById(R.id.hotspot_map);
		GoogleMap map = ((FragmentMap) hotspotMap.getChildFragmentManager()
				.findFragmentById(R.id.map_fragment_container)).getMap();
		// A second of queued main-thread work, so the markers the screen adds after setup are on
		// the map before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The user's marker, then the directory's hotspots in view (not Morocco Mall), nearest first
		String user = "null/null/" + R.drawable.map_user_location, hotspot = "/" + R.drawable.map_hotspot_location;
		// Lists compare element by element, so this checks which hotspots are shown and also their
		// order.
		assertEquals(Arrays.asList(user, "Place Mohammed V/Casablanca" + hotspot, "Gare Casa Port/Casablanca" + hotspot,
				"Twin Center/Casablanca" + hotspot), markers(map));

		// A GPS fix: directions will start from it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.59);
		fix.setLongitude(-7.6);
		// The shadow hands the fix to the registered location listeners, and the idle runs their
		// callbacks; the camera then sits on the fix's latitude.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(33.59, map.getCameraPosition().target.latitude, 1e-9);

		TextView searchBar = (TextView) activity.findViewById(R.id.auto_complete_textview);
		assertEquals(View.VISIBLE, searchBar.getVisibility());
		search(searchBar, "quai de Bouregreg");
		// After a search the camera targets the place that was found, and the markers are
		// refetched for the new view, leaving the user's marker and two hotspots.
		assertEquals(34.0263, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-6.8229, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(Arrays.asList(user, "Marina de Rabat/Sale" + hotspot, "Gare Rabat Ville/Rabat" + hotspot), markers(map));
		search(searchBar, "Rue de l'Atlantide");
		// An address with no result shows the toast and leaves the camera where the previous
		// search put it.
		assertEquals(activity.getString(R.string.alert_no_address_found), ShadowToast.getTextOfLatestToast());
		assertEquals(34.0263, map.getCameraPosition().target.latitude, 1e-9);

		// Places are looked up off the main thread: the drop-down's list changes once they are published
		ListAdapter places = ((AutoCompleteTextView) searchBar).getAdapter();
		Filter filter = ((Filterable) places).getFilter();
		// Both methods are protected, so reflection calls them one at a time; this separates the
		// filter's background half from the half that updates the adapter.
		Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class,
				Class.forName("android.widget.Filter$FilterResults"));
		perform.setAccessible(true);
		publish.setAccessible(true);
		int shown = places.getCount();
		Object found = perform.invoke(filter, "Gare");
		// Filtering alone leaves the adapter unchanged; its count changes only when publishResults
		// is called with the results.
		assertEquals(shown, places.getCount());
		publish.invoke(filter, "Gare", found);
		assertEquals(2, places.getCount());

		// Index 2 is the second hotspot after the user's marker, which is the station whose texts
		// the info window must show.
		Marker station = map.getMarkers().get(2);
		map.clickMarker(station);
		assertEquals("Gare Rabat Ville", ((TextView) station.getInfoWindow().findViewById(R.id.map_marker_text1)).getText());
		assertEquals("Rabat", ((TextView) station.getInfoWindow().findViewById(R.id.map_marker_text2)).getText());
		// Clicking the info window starts a view intent whose start address is the earlier GPS fix
		// and whose destination is the hotspot's coordinates from the directory.
		map.clickInfoWindow(station);
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=33.59,-7.6&daddr=34.015,-6.8352", directions.getDataString());
	}
}
