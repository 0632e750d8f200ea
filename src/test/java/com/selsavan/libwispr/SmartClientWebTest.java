/*
 * Tests SmartClientWeb's form login against the OperatorServer portal and its limit on HTTP
 * redirections, with the SIM shadow set to absent before each login.
 */
package com.selsavan.libwispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class SmartClientWebTest {

	static final String LOGIN_PAGE = "http://utils.portal.example/web/login.aspx";

	int login(String user, String password, String url) {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// A new client is built for each call, so nothing carries over between logins except what
		// the server keeps.
		return new SmartClientWeb(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE), telephony)
				.StartAuthentification(user, password, url);
	}

	@Test
	public void formLoginAtThePortalWithoutSim() throws Exception {
		OperatorServer server = OperatorServer.start();
		server.reset();
		// the portal shows its form again: the login failed
		assertEquals(SmartClientWeb.ErrorInvalidWisprParsing, login("0612345678", "wrong", LOGIN_PAGE));
		assertNull(server.portalUser());

		// The right password succeeds and the portal records the user.
		assertEquals(SmartClientWeb.ErrorSuccess, login("0612345678", "secret1", LOGIN_PAGE));
		assertEquals("0612345678", server.portalUser());
	}

	@Test
	public void redirectionsAreBounded() throws Exception {
		// Each /rN answers a 302 to /rN+1 without end, so only the client's own limit stops the
		// chain: 5 requests, then a parsing error.
		SmartClientWisprTest.Scripted web = new SmartClientWisprTest.Scripted(
				path -> "Location: /r" + (Integer.parseInt(path.substring(2)) + 1));
		try {
			assertEquals(SmartClientWeb.ErrorInvalidWisprParsing, login("no", "no", web.url("/r0")));
			assertEquals(5, web.hits.size());
		} finally {
			// Stopped in finally so that a failed assertion still frees the server.
			web.server.stop(0);
		}
	}
}
