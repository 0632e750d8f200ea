/*
 * Drives MainWifiService through Robolectric shadows. Saved credentials and ActivityMain start and
 * bind the service; then simulated scan results and network-state broadcasts make it enable the
 * hotspot profile and log in at the OperatorServer portal. A receiver registered in setUp records
 * every state the service broadcasts, and the tests poll that list with await until the expected
 * state arrives. The helpers must be called in order: start, then scanFindsHotspot, then
 * radioConnects.
 */
package com.selsavan.libwispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valnetec.FragmentAccountTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.valnetec.ActivityMain;
import com.valnetec.Preferences;
import com.valnetec.wifi.InwiSmartClientWispr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class MainWifiServiceTest {

	static final String SSID = InwiSmartClientWispr.SSID_HOTSPOT;

	Application app;
	WifiManager wifiManager;
	ShadowWifiManager wifi;
	OperatorServer server;
	/**
	 * Synchronized because the receiver appends to it while the polling helpers read it.
	 */
	final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void setUp() throws Exception {
		server = OperatorServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(wifiManager);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A refresh broadcast that carries no state extra is recorded as -1.
				states.add(intent.getIntExtra(MainWifiService.INTENT_VALUE_STATE, -1));
			}
		}, new IntentFilter(MainWifiService.INTENT_EVENT_WIFI_REFRESH));
	}

	// Saved credentials, then the app started: its service is bound
	MainWifiService start(String password) {
		Preferences.SetLogin(app, "0612345678");
		Preferences.SetPassword(app, password);
		// setupActivity brings ActivityMain to resumed, which binds the service that
		// getWifiService returns.
		return Robolectric.setupActivity(ActivityMain.class).getWifiService();
	}

	// The radio finds the hotspot; returns the profile the service enabled
	WifiConfiguration scanFindsHotspot() throws InterruptedException {
		ScanResult result = new ScanResult();
		result.SSID = SSID;
		wifi.setScanResults(Collections.singletonList(result));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Waits until a network has been enabled with the pair's second value true, then looks the
		// profile up by the network id in its first value.
		await(() -> wifi.getLastEnabledNetwork() != null && wifi.getLastEnabledNetwork().second);
		return wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
	}

	void radioConnects() {
		// The connection info is set before the broadcast, so it already names the hotspot when
		// the CONNECTED event arrives; the 600 ms idle lets delayed main-thread work run.
		wifi.setConnectionInfo(new WifiInfo.Builder().setSsid(SSID.getBytes()).build());
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	int lastState() {
		// Returns -1 until a state has been broadcast.
		return states.isEmpty() ? -1 : states.get(states.size() - 1);
	}

	@Test
	public void joinsHotspotLogsInAndLogsOff() throws InterruptedException {
		WifiConfiguration old = new WifiConfiguration();
		old.SSID = "\"" + SSID + "\"";
		// A hotspot profile saved before start must be gone once the service has started.
		int oldId = wifiManager.addNetwork(old);
		MainWifiService service = start("secret1");
		assertNull("profile left from before removed", wifi.getWifiConfiguration(oldId));

		WifiConfiguration profile = scanFindsHotspot();
		assertEquals("\"" + SSID + "\"", profile.SSID);
		// The profile the service adds has the quoted SSID and is open, with key management NONE.
		assertTrue(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		radioConnects();
		// Success must come after a running-authentication state, and the portal must record the
		// saved login.
		await(() -> lastState() == MainWifiService.ServiceAuthentificationSuccess);
		assertTrue(states.contains(MainWifiService.ServiceStartAuthentificationRunning));
		assertEquals("0612345678", server.portalUser());

		service.StartLogOff();
		// Logging off must end the portal session and remove every configured network.
		await(() -> server.portalUser() == null && wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void wrongPasswordFailsWithPortalMessage() throws InterruptedException {
		MainWifiService service = start("wrong");
		scanFindsHotspot();
		radioConnects();
		await(() -> lastState() == MainWifiService.ServiceAuthentificationFailed);
		// A rejected password fails with the portal's reply text, and no user is logged in.
		assertEquals("invalid username or password", service.GetLastWisprMessageReply());
		assertNull(server.portalUser());
	}

	@Test
	public void simChangeStartsAScanThatJoinsTheHotspot() throws InterruptedException {
		start("secret1");
		ScanResult result = new ScanResult();
		result.SSID = SSID;
		wifi.setScanResults(Collections.singletonList(result));
		// Scan results are present but no scan-results broadcast is sent, so nothing is enabled;
		// it is the SIM-state change below that must start the scan.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(wifi.getLastEnabledNetwork());

		app.sendBroadcast(new Intent(com.selsavan.libcommon.reflect.TelephonyIntentsReflect.ACTION_SIM_STATE_CHANGED())
				.putExtra("ss", "READY"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> wifi.getLastEnabledNetwork() != null);
		assertEquals("\"" + SSID + "\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
	}
}
