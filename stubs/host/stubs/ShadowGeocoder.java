/*
 * Stand-in for the device's geocoding service: Robolectric's own shadow does not answer the
 * blocking getFromLocationName on SDK 35, so this shadow of android.location.Geocoder finds the
 * places of stubs/data/hotspots.csv whose name, addresses, zip code or city hold every word
 * searched. Set in robolectric.properties.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<String> words = Arrays.asList(locationName.toLowerCase(Locale.ROOT).split("[\\s,]+"));
		List<Address> found = new ArrayList<Address>();
		// Name;Address1;Address2;City;Zip Code;State;Restricted Access;Latitude;Longitude
		for (String[] place : OperatorServer.readCsv(new File("stubs/data/hotspots.csv"))) {
			if (found.size() == maxResults) {
				break;
			}
			String text = String.join(" ", place[0], place[1], place[2], place[3], place[4]);
			if (Arrays.asList(text.toLowerCase(Locale.ROOT).split("[\\s,]+")).containsAll(words)) {
				Address address = new Address(Locale.getDefault());
				address.setAddressLine(0, place[1]);
				address.setAddressLine(1, place[4] + " " + place[3]);
				address.setLocality(place[3]);
				address.setLatitude(Double.parseDouble(place[7]));
				address.setLongitude(Double.parseDouble(place[8]));
				found.add(address);
			}
		}
		return found;
	}
}
