package com.selsavan.libwispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartClientWebTest {

	static final String FORM = "<form name=\"form1\" method=\"post\" action=\"welcome.aspx\" id=\"form1\">"
			+ "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"vs42\" />"
			+ "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"ev42\" />"
			+ "<input name=\"txtUsername\" type=\"text\" /><input name=\"txtPassword\" type=\"password\" /></form>";

	SmartClientWisprTest.Scripted web;

	@After
	public void tearDown() {
		web.server.stop(0);
	}

	int login(String afterPost) throws IOException {
		web = new SmartClientWisprTest.Scripted(path -> Map.of("/start", "Location: /portal/login.aspx",
				"/portal/login.aspx", FORM, "/portal/welcome.aspx", afterPost).get(path));
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setLine1Number("0698765432");
		return new SmartClientWeb(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE), telephony)
				.StartAuthentification("no", "no", web.url("/start"));
	}

	@Test
	public void formLoginThroughRedirectWithSimNumber() throws IOException {
		assertEquals(SmartClientWeb.ErrorSuccess, login("<html>Welcome</html>"));
		assertEquals(Arrays.asList("/start", "/portal/login.aspx", "/portal/welcome.aspx"), web.hits);
		assertTrue(web.posted, web.posted.startsWith("__VIEWSTATE=vs42&__EVENTVALIDATION=ev42&txtUsername=0698765432&"));
		tearDown();

		// the portal shows its form again: the login failed
		assertEquals(SmartClientWeb.ErrorInvalidWisprParsing, login(FORM));
	}
}
