package com.selsavan.libhotspotmapv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapFunctions {

	Context m_Context = null;

	public MapFunctions(Context context) {
		m_Context = context;
	}

	// Opens the directions from one point to another in Google Maps (or the browser).
	public void ShowDirection(double fromLat, double fromLng, double toLat, double toLng) {
		String url = "http://maps.google.com/maps?saddr=" + fromLat + "," + fromLng
				+ "&daddr=" + toLat + "," + toLng;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Outside an activity a new task is needed
		if (!(m_Context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Context.startActivity(intent);
	}
}
