/*
 * Finds the operator's hotspot in the last scan results. It reuses a saved network for it or adds
 * one, enables it, then polls until the connected SSID matches or the timeout passes.
 * getConnectedSSID strips Android's quotes so the comparisons with scan results and with the
 * client's SSID checks line up.
 */
package com.valnetec.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selsavan.libwispr.ConnectivityService;

import java.util.List;

public class WifiHelper {

	private static final long CONNECT_TIMEOUT = 20000;
	private static final long CONNECT_POLL = 500;

	// The connected SSID without its quotes, or "" when not connected
	public static String getConnectedSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		// WifiInfo reports the SSID in double quotes, while scan results give it bare.
		String ssid = info.getSSID().replace("\"", "");
		// Both of these values count as not connected and give "".
		if (ssid.equals("0x") || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		return ssid;
	}

	public static boolean CheckIfAlreadyConnected(Context context) {
		return new InwiSmartClientWispr().IsCompatibleToConnect(getConnectedSSID(context));
	}

	// Joins a hotspot of the scan results and waits until the phone is connected to it
	public static boolean ConnectInwiHotspot(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		InwiSmartClientWispr client = new InwiSmartClientWispr();

		String ssid = null;
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			// The loop does not stop at a match, so the last compatible result in the list is the
			// one chosen.
			for (ScanResult result : results) {
				if (result != null && client.IsCompatibleToConnect(result.SSID)) {
					ssid = result.SSID;
				}
			}
		}
		if (ssid == null) {
			Log.d("WifiHelper", "No hotspot in the scan results");
			return false;
		}

		int networkId = -1;
		List<WifiConfiguration> configurednetworks = wifiManager.getConfiguredNetworks();
		if (configurednetworks != null) {
			for (WifiConfiguration wifiConfig : configurednetworks) {
				// Saved configurations store the SSID quoted, so the bare scan SSID is wrapped
				// before comparing; here too the last match wins.
				if (("\"" + ssid + "\"").equalsIgnoreCase(wifiConfig.SSID)) {
					networkId = wifiConfig.networkId;
				}
			}
		}
		if (networkId == -1) {
			// addNetwork gives -1 when it fails, which the next check turns into false.
			networkId = wifiManager.addNetwork(ConnectivityService.ConfigureWispr(ssid));
		}
		// Passing true asks Android to disable the other saved networks, so the phone does not
		// stay on or switch back to another one.
		if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
			return false;
		}

		// Polls every 500 ms for up to 20 s, about 40 checks. An interrupt ends the wait with
		// false.
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
		while (System.currentTimeMillis() < end) {
			if (ssid.equalsIgnoreCase(getConnectedSSID(context))) {
				return true;
			}
			try {
				Thread.sleep(CONNECT_POLL);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
