package com.selsavan.libcommon.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Small helpers for finding the Wi-Fi network interface.
 */
public class NetUtil {

	public NetUtil(Context context) {
		// The application context avoids holding on to an activity.
		Context appContext = context.getApplicationContext();
		this.context = (appContext != null) ? appContext : context;
	}

	public WifiManager getWifiManager() {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns the interface holding the IPv4 address Wi-Fi reports, or null when Wi-Fi has no
	 * address or no interface holds it.
	 */
	public NetworkInterface getFirstWifiInterface() {
		
		WifiManager wifiManager = getWifiManager();
		if (wifiManager == null) {
			return null;
		}
		
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getIpAddress() == 0) {
			return null;
		}
		
		// Android gives the address as an int in little-endian byte order.
		int ip = info.getIpAddress();
		byte[] wifiAddress = new byte[] {
			(byte) (ip & 0xff),
			(byte) ((ip >> 8) & 0xff),
			(byte) ((ip >> 16) & 0xff),
			(byte) ((ip >> 24) & 0xff)
		};
		
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return null;
			}
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address
							&& Arrays.equals(address.getAddress(), wifiAddress)) {
						return networkInterface;
					}
				}
			}
		} catch (SocketException ex) {
			return null;
		}
		
		return null;
	}
	
	private final Context context;
}
