package com.valnetec.wifi;

import com.selsavan.libwispr.SmartClientWispr;
import com.selsavan.libwispr.WisprResponse;
import com.valnetec.Preferences;

/**
 * The app's WISPr client, found by ConnectivityService.findSubClasses: it logs into the
 * operator's hotspots with the login and password saved by the login screen.
 */
public class InwiSmartClientWispr extends SmartClientWispr {

	public static final String SSID_HOTSPOT = "Hotspot-Wifi";
	public static final String SSID_HOTSPOT_WPA2 = "ruckus";

	@Override
	public boolean IsCompatibleToConnectWispr(String ssid) {
		return SSID_HOTSPOT.equalsIgnoreCase(ssid)
				|| SSID_HOTSPOT_WPA2.equalsIgnoreCase(ssid);
	}

	@Override
	public boolean IsCompatibleToConnectEAPSIM(String ssid) {
		return false;
	}

	@Override
	public CredentialsWispr GenerateCredentials(WisprResponse wisprResponse) {
		CredentialsWispr credentials = new CredentialsWispr();
		credentials.strUserName = Preferences.GetLogin(m_context);
		credentials.strPassword = Preferences.GetPassword(m_context);
		credentials.Error = ErrorSuccess;
		return credentials;
	}

	@Override
	public boolean IsReadyToConnect() {
		return Preferences.GetIsValidCredentials(m_context);
	}
}
