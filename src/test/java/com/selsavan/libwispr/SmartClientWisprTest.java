/*
 * Runs InwiSmartClientWispr against a loopback HTTP server scripted for each test, checking which
 * pages the WISPr client requests and which result code it returns. Pages carry WISPr XML inside
 * an HTML comment, built by wispr and tag, with absolute URLs back to the same server. Each test
 * must assign web, because tearDown stops its server.
 */
package com.selsavan.libwispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.valnetec.Preferences;
import com.valnetec.wifi.InwiSmartClientWispr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartClientWisprTest {

	/** A scripted web server on the loopback: path -> page, "Location: /x" answers a 302, none a 404. */
	static class Scripted {
		final HttpServer server;
		final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * volatile because the server's handler thread writes it and the test thread reads it; it
		 * keeps the last non-empty body, so a later GET does not erase a posted login.
		 */
		volatile String posted = "";

		Scripted(Function<String, String> pages) throws IOException {
			// Port 0 lets the system pick a free port, which url reads back.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				hits.add(path);
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (!body.isEmpty()) {
					posted = body;
				}
				String page = pages.apply(path);
				// A null page from the script means 404; a page starting with Location: becomes a
				// 302 to an absolute URL on this server, with no body.
				int status = page == null ? 404 : 200;
				if (page != null && page.startsWith("Location: ")) {
					exchange.getResponseHeaders().set("Location", url(page.substring(10)));
					status = 302;
				}
				byte[] bytes = (status == 200 ? page : "").getBytes(StandardCharsets.UTF_8);
				// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
				// length.
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
		}

		String url(String path) {
			return "http://localhost:" + server.getAddress().getPort() + path;
		}
	}

	Scripted web;
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		web.server.stop(0);
	}

	static String wispr(String element, int type, int code, String fields) {
		// For example, wispr("LogoffReply", 130, 150, "") puts MessageType 130 and ResponseCode
		// 150 inside a LogoffReply element within the HTML comment.
		return "<html><!--<WISPAccessGatewayParam><" + element + "><MessageType>" + type + "</MessageType><ResponseCode>"
				+ code + "</ResponseCode>" + fields + "</" + element + "></WISPAccessGatewayParam>--></html>";
	}

	String tag(String name, String path) {
		return "<" + name + ">" + web.url(path) + "</" + name + ">";
	}

	SmartClientWispr client() {
		Preferences.SetLogin(app, "0612345678");
		Preferences.SetPassword(app, "secret1");
		SmartClientWispr client = new InwiSmartClientWispr();
		client.init(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE),
				(TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		return client;
	}

	@Test
	public void proxyNoticeFollowedPendingPolledAndStoredLogoffUsed() throws IOException {
		web = new Scripted(path -> Map.of(
				"/start", wispr("Proxy", 110, 200, tag("NextURL", "/portal")),
				"/portal", wispr("Redirect", 100, 0, tag("LoginURL", "/login") + tag("AbortLoginURL", "/abort")),
				"/login", wispr("AuthenticationReply", 120, 201, tag("LoginResultsURL", "/poll") + "<Delay>0</Delay>"),
				"/poll", wispr("AuthenticationPollReply", 140, 50, tag("LogoffURL", "/logoff")),
				"/logoff", wispr("LogoffReply", 130, 150, "")).get(path));

		// The client follows the proxy notice's NextURL and the redirect's LoginURL, posts the
		// credentials, then polls LoginResultsURL after the pending 201 reply. It never calls
		// abort, and it stores the LogoffURL given in the poll reply.
		assertEquals(SmartClientWispr.ErrorSuccess, client().StartAuthentification("no", "no", web.url("/start")));
		assertEquals(Arrays.asList("/start", "/portal", "/login", "/poll"), web.hits);
		assertTrue(web.posted, web.posted.contains("UserName=0612345678&Password=secret1"));
		assertEquals(web.url("/logoff"), WifiPreferences.GetLastLogoffURL(app));

		// a new client (the service restarted) logs off through the stored URL
		assertEquals(SmartClientWispr.ErrorSuccess, client().StartLogoff());
		// The stored logoff URL is the fifth request, made by a fresh client that never logged in
		// itself.
		assertEquals("/logoff", web.hits.get(4));
	}

	@Test
	public void failedLoginIsAborted() throws IOException {
		web = new Scripted(path -> Map.of(
				"/start", wispr("Redirect", 100, 0, tag("LoginURL", "/login") + tag("AbortLoginURL", "/abort")),
				"/login", "<html>Service unavailable</html>",
				"/abort", wispr("AbortLoginReply", 150, 151, "")).get(path));

		// A login page with no WISPr data gives the WISPr error, followed by a request to
		// AbortLoginURL.
		assertEquals(SmartClientWispr.ErrorWisprError, client().StartAuthentification("no", "no", web.url("/start")));
		assertEquals(Arrays.asList("/start", "/login", "/abort"), web.hits);
	}

	@Test
	public void redirectionsAreBounded() throws IOException {
		// /proxy names itself as NextURL and loops until the client stops with ErrorMaxRedirection
		// after 6 requests; the plain 302 chain from /r0 stops after 5 requests with a parsing
		// error instead.
		web = new Scripted(path -> path.equals("/proxy") ? wispr("Proxy", 110, 200, tag("NextURL", "/proxy"))
				: "Location: /r" + (Integer.parseInt(path.substring(2)) + 1));
		SmartClientWispr client = client();

		assertEquals(SmartClientWispr.ErrorMaxRedirection, client.StartAuthentification("no", "no", web.url("/proxy")));
		assertEquals(6, web.hits.size());

		web.hits.clear();
		assertEquals(SmartClientWispr.ErrorInvalidWisprParsing, client.StartAuthentification("no", "no", web.url("/r0")));
		assertEquals(5, web.hits.size());
	}
}
