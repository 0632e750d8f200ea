/*
 * Tests ActivityMain's account screen against the local OperatorServer. It covers the account
 * details, the map button, logging off and back in, a refused password, the Wi-Fi status line
 * through scan, connect, time-out, portal login and logoff, and a tap gesture that mails the log.
 * Before each test the server's sessions and counts are reset and FragmentAccount's static cache
 * is cleared; the test then stores credentials and starts the activity. Wi-Fi changes are faked on
 * the WifiManager shadow and announced with system broadcasts. Because the service logs in on its
 * own threads, await polls a condition while running the main looper.
 */
package com.valnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.libwispr.WifiPreferences;
import com.valnetec.wifi.InwiSmartClientWispr;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentAccountTest {

	final Application app = RuntimeEnvironment.getApplication();
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	ActivityMain activity;
	OperatorServer server;

	@Before
	public void setUp() throws Exception {
		server = OperatorServer.start();
		// reset clears the server's portal user, account sessions and report counts; the web-form
		// states it holds are kept.
		server.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		forgetAccount();
	}

	// the account details are cached in a static field for 10 minutes: start each test without them
	static void forgetAccount() throws Exception {
		// The field is static, so it is set with a null target; if it were renamed,
		// getDeclaredField would throw NoSuchFieldException and every test would fail in setUp.
		Field cache = FragmentAccount.class.getDeclaredField("mInwiAccount");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	ActivityMain start(String login, String password) {
		// The credentials are stored before the activity exists, and one idle after setup settles
		// the work the new screen queued on the main thread.
		Preferences.SetLogin(app, login);
		Preferences.SetPassword(app, password);
		activity = Robolectric.setupActivity(ActivityMain.class);
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits for the app's background threads, running the main thread's work meanwhile
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s away, as 10,000,000,000 ns, and it is measured with nanoTime
		// because only elapsed time matters.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			// Every 20 ms the condition is checked again after the main looper has run what the
			// background threads posted; the final idle runs the work that was queued along with
			// the change.
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void assertStatus(int textId, String suffix, int iconId) {
		// The tests pass an empty suffix except in the connected state, where the suffix is a
		// space followed by the SSID; the icon is compared by the resource id it was created from.
		assertEquals(app.getString(textId) + suffix, text(R.id.wifi_status));
		assertEquals(iconId, shadowOf(((ImageView) view(R.id.wifi_status_icon)).getDrawable()).getCreatedFromResId());
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	void hotspotInRange() {
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
				InwiSmartClientWispr.SSID_HOTSPOT, "00:11:22:33:44:55", "", -50, 2412)));
		// The broadcast makes receivers registered for scan results read the new list from the
		// shadow.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	// The radio joins the hotspot: connection info and the connected broadcast
	void joinHotspot() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(InwiSmartClientWispr.SSID_HOTSPOT);
		shadowOf(wifi).setConnectionInfo(info);
		// The NetworkInfo extra describes a connected Wi-Fi network, which is the state a receiver
		// of this action reads.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)));
		// Half a second of looper time, so that delayed reactions to the connection get their
		// turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// Waits for the service's login / logoff thread to end with the portal in the given state
	void awaitPortal(String user) throws InterruptedException {
		// Both parts must hold: the server's portal user can already match while the service's
		// thread is still running, and the thread can end with the portal in another state.
		await(() -> !activity.getWifiService().GetIsAuthentificationRunning()
				&& Objects.equals(user, server.portalUser()));
	}

	@Test
	public void accountDetailsThenForgetAndLogInAgain() throws Exception {
		start("0612345678", "secret1");
		assertEquals(FragmentAccount.class, ActivityMainTest.shown(activity));
		// These details come from the reply that OperatorServer's account page gives for the
		// stored credentials.
		assertEquals("0612345678", text(R.id.account_number));
		assertEquals(View.VISIBLE, view(R.id.layoutInformation).getVisibility());
		assertEquals("Alaoui", text(R.id.account_name));
		assertEquals("Samira", text(R.id.account_firstname));
		assertEquals("31/12/2026 23:59", text(R.id.account_expire));
		long mapClicks = ActivityWebViewTest.reported("CLICK_CARTE_HS");
		click(R.id.account_map);
		// The map button starts ActivityMap and adds exactly one CLICK_CARTE_HS to the count.
		assertEquals(ActivityMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(mapClicks + 1, ActivityWebViewTest.reported("CLICK_CARTE_HS"));

		joinHotspot();
		// Joining the hotspot makes the service log in to the portal with the stored login, which
		// the server then holds as its portal user.
		awaitPortal("0612345678");
		click(R.id.account_disconnect);
		// Disconnecting drops the stored credentials and logs off the portal, and the screen falls
		// back to FragmentLogin.
		assertFalse(Preferences.GetIsValidCredentials(app));
		awaitPortal(null);
		assertEquals(FragmentLogin.class, ActivityMainTest.shown(activity));

		((EditText) view(R.id.wifiLogin)).setText("0698765432");
		// This first attempt, made before the hotspot is in range and with only the login typed,
		// ends in the error_login dialog.
		click(R.id.buttonLogin);
		assertEquals(app.getString(R.string.error_login),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Once a scan finds the hotspot and the password is typed, the login is accepted: both
		// values are stored, the account screen returns, and the service starts joining the
		// network.
		hotspotInRange();
		((EditText) view(R.id.wifiPassword)).setText("motdepasse");
		click(R.id.buttonLogin);
		assertEquals("0698765432", Preferences.GetLogin(app));
		assertEquals("motdepasse", Preferences.GetPassword(app));
		assertEquals(FragmentAccount.class, ActivityMainTest.shown(activity));
		// the login asked the service to connect: it is joining the hotspot
		assertStatus(R.string.wifi_status_connecting, "", R.drawable.icon_ic_radiosignal);
		assertEquals("\"" + InwiSmartClientWispr.SSID_HOTSPOT + "\"",
				wifi.getConfiguredNetworks().get(0).SSID);
		assertEquals("Bennani", text(R.id.account_name));
	}

	@Test
	public void refusedCredentialsShowTheErrorPanelAndTheWisprFailure() throws Exception {
		long failures = ActivityWebViewTest.reported("WIFI_AUTHENTIFICATION_FAILED");
		start("0612345678", "wrong");
		// With a wrong password the error panel takes the place of the information panel.
		assertEquals(View.VISIBLE, view(R.id.layoutError).getVisibility());
		assertEquals(View.GONE, view(R.id.layoutInformation).getVisibility());

		joinHotspot();
		// The portal answers this login with a WISPr reply of response code 100; the status then
		// shows invalidpassword, and one WIFI_AUTHENTIFICATION_FAILED is counted.
		await(() -> text(R.id.wifi_status).equals(app.getString(R.string.wifi_status_invalidpassword)));
		assertStatus(R.string.wifi_status_invalidpassword, "", R.drawable.icon_ic_radiosignal_error);
		assertEquals(failures + 1, ActivityWebViewTest.reported("WIFI_AUTHENTIFICATION_FAILED"));
	}

	@Test
	public void wifiStatesAndButtons() throws Exception {
		start("0612345678", "secret1");
		assertStatus(R.string.wifi_status_disconnected, "", R.drawable.icon_ic_radiosignal);
		assertEquals(View.GONE, view(R.id.layout_connect_disconnect).getVisibility());

		// With auto-connect turned off, the manual connect and disconnect buttons appear.
		click(R.id.toggleautoConnect);
		assertFalse(WifiPreferences.GetAutoConnect(app));
		assertEquals(View.VISIBLE, view(R.id.layout_connect_disconnect).getVisibility());

		hotspotInRange();
		assertStatus(R.string.wifi_status_hotspotavailable, "", R.drawable.icon_ic_radiosignal);

		click(R.id.button_connect);
		assertStatus(R.string.wifi_status_connecting, "", R.drawable.icon_ic_radiosignal);
		// The shadow's pair holds the network id and the disableOthers flag that enableNetwork was
		// called with; true means the other networks were disabled.
		assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);

		// no connection within 30 s: failed, without a portal message
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Thirty seconds of looper time with no connection broadcast move the status to failed.
		assertStatus(R.string.wifi_status_failed, "", R.drawable.icon_ic_radiosignal_error);

		joinHotspot();
		awaitPortal("0612345678");
		// The connected status adds the SSID after a space and switches to the lit icon; the
		// browser button becomes visible.
		assertStatus(R.string.wifi_status_connected, " " + InwiSmartClientWispr.SSID_HOTSPOT,
				R.drawable.icon_ic_radiosignal_on);
		assertEquals(View.VISIBLE, view(R.id.layout_browser).getVisibility());
		click(R.id.button_browser);
		// The browser button starts an intent for a fixed page.
		assertEquals(Uri.parse("http://www.google.com"), shadowOf(activity).getNextStartedActivity().getData());

		click(R.id.button_disconnect);
		awaitPortal(null);

		// Disabling Wi-Fi and sending the state-change broadcast gives the disabled status with
		// the error icon.
		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertStatus(R.string.wifi_status_disabled, "", R.drawable.icon_ic_radiosignal_error);
	}

	@Test
	public void sevenQuickTapsOnTheLogoSendTheLog() throws Exception {
		start("0612345678", "secret1");
		// Six quick taps, a 350 ms pause and a seventh tap start nothing, because the pause breaks
		// the run. The tap after the pause then counts as the first of a new run, so the six taps
		// that follow make seven.
		for (int i = 0; i < 6; i++) {
			click(R.id.imageViewLogoInwi);
		}
		Thread.sleep(350);
		click(R.id.imageViewLogoInwi);
		assertNull(shadowOf(activity).getNextStartedActivity());

		for (int i = 0; i < 6; i++) {
			click(R.id.imageViewLogoInwi);
		}
		// The chooser wraps an ACTION_SEND whose stream is the log file, which holds the service's
		// start line.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		File log = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Start Wifi service"));
	}
}
