// Stand-in for Google Play services (maps), which can't be had here: written from the calls in
// FragmentMap and HotSpotMapV2, not from Google's code.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
