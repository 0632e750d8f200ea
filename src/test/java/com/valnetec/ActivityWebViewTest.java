/*
 * Exercises ActivityWebView as opened by ActivityMain's buttons: forgotten password, account
 * creation, and paid and free credit reload. Each test builds the activity from the intent that
 * the button click started, and replaces the WebView's provider with a recording proxy so the URL
 * and body of a postUrl call can be checked. WebViewClient callbacks are then played by hand to
 * move the page through loading, finished, time-out and error states. Wi-Fi scan results and
 * connection info are faked on the WifiManager shadow, and report counts are read both from the
 * local table and from OperatorServer.
 */
package com.valnetec;

import static com.valnetec.FragmentAccountTest.await;
import static com.valnetec.FragmentAccountTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selsavan.libreporting.ReportingManager;
import com.selsavan.libreporting.ReportingManagerTest;
import com.valnetec.wifi.InwiSmartClientWispr;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {

	final Application app = RuntimeEnvironment.getApplication();
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Arguments of the latest postUrl call on the WebView, the URL followed by the body bytes;
	 * null until a post is made.
	 */
	Object[] posted;

	@Before
	public void setUp() throws Exception {
		OperatorServer.start();
	}

	// Clicks a button of ActivityMain's shown screen and opens the activity it starts
	ActivityController<ActivityWebView> open(int buttonId) throws Exception {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		idle();
		main.findViewById(buttonId).performClick();
		// Only create() runs here, so the proxy below is in place before start, resume and the
		// idle, which is where the tests expect the post to happen.
		ActivityController<ActivityWebView> controller = Robolectric.buildActivity(ActivityWebView.class,
				shadowOf(main).getNextStartedActivity()).create();
		// Robolectric's WebView ignores postUrl: record it
		WebView webview = controller.get().mWebview;
		// mProvider is the WebView's private delegate. A dynamic proxy over all of its interfaces
		// forwards every call and copies the arguments of postUrl into posted.
		Field field = WebView.class.getDeclaredField("mProvider");
		field.setAccessible(true);
		Object provider = field.get(webview);
		field.set(webview, Proxy.newProxyInstance(provider.getClass().getClassLoader(),
				provider.getClass().getInterfaces(), (proxy, method, args) -> {
					if (method.getName().equals("postUrl")) {
						posted = args;
					}
					// Each call, postUrl included, still reaches the real provider, so the
					// WebView's own behaviour stays the same.
					return method.invoke(provider, args);
				}));
		controller.start().resume().visible();
		idle();
		return controller;
	}

	/**
	 * One scan result carries the hotspot SSID, and with connected set the connection info reports
	 * it too. No broadcast is sent, so the app sees the change only when it queries the manager.
	 */
	void hotspot(boolean connected) {
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
				InwiSmartClientWispr.SSID_HOTSPOT, "00:11:22:33:44:55", "", -50, 2412)));
		if (connected) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(InwiSmartClientWispr.SSID_HOTSPOT);
			shadowOf(wifi).setConnectionInfo(info);
		}
	}

	// Counted so far: what the table holds and what ActivityMain's sends delivered
	static long reported(String name) throws Exception {
		// Lets pending sends finish first, so each count sits either in the table or on the
		// server. A before-and-after difference is then right whether the event was already sent
		// or is still waiting.
		ReportingManagerTest.awaitSend();
		Cursor c = ReportingManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT `value` FROM globallog WHERE `name` = ?", new String[] { name });
		// A name with no row in the table counts as 0.
		long count = c.moveToNext() ? c.getLong(0) : 0;
		c.close();
		// start() returns the shared server, so this includes whatever earlier sends in this JVM
		// delivered for the name.
		return count + OperatorServer.start().reportedCount("REPORTING_APP_ID", name);
	}

	static String lastUrl(ActivityWebView web) {
		return shadowOf(web.mWebview).getLastLoadedUrl();
	}

	void assertError(ActivityWebView web, int textId) {
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview_error).getVisibility());
		assertEquals(app.getString(textId),
				((TextView) web.findViewById(R.id.webview_error_message)).getText().toString());
	}

	// After the login post has loaded, through a redirection, the page itself is loaded
	void finishLogin(ActivityWebView web, String page) throws Exception {
		WebViewClient client = shadowOf(web.mWebview).getWebViewClient();
		// Two finished events for the post URL stand for the post's own page and the page it
		// redirected to.
		client.onPageFinished(web.mWebview, (String) posted[0]);
		client.onPageFinished(web.mWebview, (String) posted[0]);
		// Polls, for up to await's 10 s, until the activity loads the page itself; the load is
		// requested off the test's thread, so a single idle would not be enough.
		await(() -> page.equals(lastUrl(web)));
		client.onPageFinished(web.mWebview, page);
		assertEquals(View.VISIBLE, web.mWebview.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.webview_loading).getVisibility());
	}

	@Test
	public void forgotPasswordWithoutHotspotShowsTheWifiError() throws Exception {
		// Nothing sets up the hotspot here, so the WifiManager shadow reports neither a scan
		// result nor a connection for its SSID.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityWebView web = open(R.id.textforgotPassword).get();
		assertError(web, R.string.error_network_wifi_webview);
		assertEquals(View.GONE, web.findViewById(R.id.webview_loading).getVisibility());
	}

	@Test
	public void createAccountJoinsTheHotspotThenLoadsTheRegisterPage() throws Exception {
		// The hotspot is in range but not joined. The activity is expected to configure and enable
		// a network for it, and to load the register page only once hotspot(true) makes the
		// connection info match.
		hotspot(false);
		ActivityWebView web = open(R.id.buttonNewAccount).get();
		await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
		// WifiConfiguration keeps an SSID in double quotes, hence the quotes added around the
		// constant.
		assertEquals("\"" + InwiSmartClientWispr.SSID_HOTSPOT + "\"", wifi.getConfiguredNetworks().get(0).SSID);
		hotspot(true);
		String page = "http://service.hotspot.example/mobile/register.html";
		await(() -> page.equals(lastUrl(web)));
		WebViewClient client = shadowOf(web.mWebview).getWebViewClient();
		client.onPageFinished(web.mWebview, page);
		View footer = web.findViewById(R.id.webview_bottom_close_layout);
		// The bottom close bar stays hidden on the form page itself.
		assertEquals(View.GONE, footer.getVisibility());

		// The form's post leads to the registration's result page: the bottom close button shows
		client.onPageFinished(web.mWebview, "http://service.hotspot.example/new_registration/register.php");
		assertEquals(View.VISIBLE, footer.getVisibility());
		web.findViewById(R.id.webview_bottom_close).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void reloadCreditPostsTheLoginThenLoadsRecharge() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Preferences.SetLogin(app, "0612345678");
		Preferences.SetPassword(app, "secret1");
		long clicks = reported("CLICK_RELOAD");
		ActivityWebView web = open(R.id.account_reload).get();
		// Opening the page counts exactly one CLICK_RELOAD, whether it is still in the table or
		// already sent.
		assertEquals(clicks + 1, reported("CLICK_RELOAD"));
		assertEquals("https://account.hotspot.example/mobile/index.php", posted[0]);
		// The body is form-encoded from the stored login and password, followed by send=1, the
		// field that makes OperatorServer treat the post as a login.
		assertEquals("uname=0612345678&upass=secret1&send=1", new String((byte[]) posted[1]));
		String page = "http://account.hotspot.example/mobile/recharge.php";
		finishLogin(web, page);

		// A page that finished shortly before its time-out leaves the next page loading
		WebViewClient client = shadowOf(web.mWebview).getWebViewClient();
		client.onPageStarted(web.mWebview, page, null);
		client.onPageFinished(web.mWebview, page);
		// Sixteen seconds pass after the first page started but only two after the second one
		// started, and the loading panel must still be visible at that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		client.onPageStarted(web.mWebview, page + "?step=2", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview_loading).getVisibility());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error panel shows the network message, and
		// the WebView is sent to about:blank.
		client.onReceivedError(web.mWebview, -2, "net::ERR_NAME_NOT_RESOLVED", page);
		assertError(web, R.string.error_network_webview);
		assertEquals("about:blank", lastUrl(web));
		web.findViewById(R.id.webview_error_close).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void freeReloadOnTheHotspotPostsToTheLocalHost() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Preferences.SetLogin(app, "0612345678");
		// This password checks the body's URL encoding: & becomes %26, = becomes %3D, the space
		// becomes +, and é becomes its UTF-8 bytes %C3%A9.
		Preferences.SetPassword(app, "p&ss=1 é");
		hotspot(true);
		long clicks = reported("CLICK_RELOAD_FREE");
		ActivityWebView web = open(R.id.account_reloadfree).get();
		assertEquals(clicks + 1, reported("CLICK_RELOAD_FREE"));
		// With the hotspot connected, the post goes to the local host rather than to the account
		// host.
		assertEquals("https://local.hotspot.example/mobile/index.php", posted[0]);
		assertEquals("uname=0612345678&upass=p%26ss%3D1+%C3%A9&send=1", new String((byte[]) posted[1]));
		finishLogin(web, "http://local.hotspot.example/mobile/free_recharge.php");
	}
}
