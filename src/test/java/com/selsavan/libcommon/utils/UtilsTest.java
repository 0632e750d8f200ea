/*
 * Exercises the libcommon helpers under Robolectric. Each test sets shadow system services,
 * settings or files, then checks what a helper reads, formats or writes. The network and
 * usage-meter tests drive the TelephonyManager, ConnectivityManager and WifiManager shadows in
 * sequence, so later assertions depend on state left by earlier steps of the same test. The other
 * tests cover preference overrides, XML element and attribute parsing, zipping files in the cache
 * directory, a text input filter and asset fonts, all through the one application held in a field.
 */
package com.selsavan.libcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannedString;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Taken when the instance is built, and JUnit builds a new instance for each test, so every
	 * test sees the application Robolectric set up for that test.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void networkUtilsReadsTheRadios() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An absent SIM counts as no card, but a locked one (PIN required) still counts as
		// present.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(NetworkUtils.isSIMCardPresent(app));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertTrue(NetworkUtils.isSIMCardPresent(app));
		shadowOf(tm).setIsNetworkRoaming(true);
		assertTrue(NetworkUtils.isRoaming(app));

		// A mobile network that is only connecting is reported as mobile but not yet as a data
		// connection; the next block makes it connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(NetworkUtils.isMobileNetwork(app));
		assertFalse(NetworkUtils.isDataConnection(app));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertTrue(NetworkUtils.IsConnectivity(app));
		// Roaming on the connected mobile network makes data count as disabled until the
		// DATA_ROAMING secure setting is 1.
		mobile.setRoaming(true);
		assertFalse(NetworkUtils.isDataEnabled(app));
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
		assertTrue(NetworkUtils.isDataEnabled(app));
		// With subscription 1 as the default data subscription, mapped to this same manager,
		// turning mobile data off makes isDataEnabled false even though roaming is now allowed.
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
		shadowOf(tm).setDataEnabled(false);
		assertFalse(NetworkUtils.isDataEnabled(app));

		// A COMPLETED supplicant with wifi enabled counts as connected, and once wifi is connected
		// IsConnectivity is expected false although the mobile info still says connected.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		assertTrue(NetworkUtils.isWiFiConnected(app));
		assertFalse(NetworkUtils.IsConnectivity(app));
		// DisableWifi must turn the radio off, after which the wifi connection check fails too.
		NetworkUtils.DisableWifi(app);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(NetworkUtils.isWiFiConnected(app));

		NetworkUtils.setAirplaneMode(app, true);
		// The last broadcast sent must be the airplane-mode change carrying state=true, and the
		// global setting must read 1.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, sent.getAction());
		assertTrue(sent.getBooleanExtra("state", false));
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
	}

	@Test
	public void usageMeterUtilsReadsTheSimAndFormats() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// MCC is the first three digits of the operator code and MNC the rest, so 31026 gives 310
		// and 26; a two-digit code is too short and gives an MCC of 0.
		shadowOf(tm).setSimOperator("31026");
		assertEquals(310, UsageMeterUtils.getMcc(app));
		assertEquals(26, UsageMeterUtils.getMnc(app));
		shadowOf(tm).setSimOperator("31");
		assertEquals(0, UsageMeterUtils.getMcc(app));
		// A leading +1 is dropped from the line number; an empty line number, like an empty device
		// id, comes back as null rather than as an empty string.
		shadowOf(tm).setLine1Number("+15551234567");
		assertEquals("5551234567", UsageMeterUtils.getCustomerNumber(app));
		shadowOf(tm).setLine1Number("");
		assertNull(UsageMeterUtils.getCustomerNumber(app));
		shadowOf(tm).setDeviceId("");
		assertNull(UsageMeterUtils.getImei(app));
		shadowOf(tm).setSubscriberId("208011234567890");
		assertEquals("208011234567890", UsageMeterUtils.getImsi(app));
		shadowOf(tm).setSimSerialNumber("8933");
		assertEquals("8933", UsageMeterUtils.getIccid(app));

		// Sizes are divided by powers of 1024 and shown with one decimal: 899 stays in bytes, 950
		// is already shown in KB as 950/1024 rounded to 0.9, 1536 MiB is 1.5 GB, and a negative
		// size reads unknown.
		assertEquals("899 B", UsageMeterUtils.bytesToReadable(899, true));
		assertEquals("0.9 KB", UsageMeterUtils.bytesToReadable(950, true));
		assertEquals("1.5 GB", UsageMeterUtils.bytesToReadable(1536L << 20, true));
		// With the flag false, 1000 GiB stays at 1000 GB rather than moving to a larger unit;
		// bytesToReadableGiga gives the same text.
		assertEquals("1000 GB", UsageMeterUtils.bytesToReadable(1000L << 30, false));
		assertEquals("unknown", UsageMeterUtils.bytesToReadable(-1, true));
		assertEquals("5 MB", UsageMeterUtils.bytesToReadableStartSuffixe(5 << 20, false, 2));
		assertEquals("1.5 GB", UsageMeterUtils.bytesToReadableGiga(1536L << 20));
		assertEquals("1000 GB", UsageMeterUtils.bytesToReadableGiga(1000L << 30));
		// bytesToReadableWithUnits(1536, 1) gives 1.5 KB, so unit 1 is kilobytes; getUnit returns
		// 1 for 1536 bytes but 2 for zero, and a negative size without units reads 0.
		assertEquals("1.5 KB", UsageMeterUtils.bytesToReadableWithUnits(1536, 1));
		assertEquals("0", UsageMeterUtils.bytesToReadableWithoutUnits(-1, 1));
		assertEquals(1, UsageMeterUtils.getUnit(1536));
		assertEquals(2, UsageMeterUtils.getUnit(0));
		// A zero date reads as an empty string.
		assertEquals("", UsageMeterUtils.dateToReadable(0, app));
		// Ten digits are grouped as (xxx) xxx-xxxx; with eleven digits numberToReadable keeps the
		// leading 1 but phoneFormatted drops it.
		assertEquals("(555) 123-4567", UsageMeterUtils.numberToReadable("5551234567"));
		assertEquals("1 (555) 123-4567", UsageMeterUtils.numberToReadable("15551234567"));
		assertEquals("(555) 123-4567", UsageMeterUtils.phoneFormatted("15551234567"));
	}

	@Test
	public void preferencesUtilsOverridesTheUrls() {
		// Before any override, the getter returns the default it is given; getGenericPref returns
		// an empty string for a missing key.
		assertEquals(Constants.DEFAULT_SBP_URL, PreferencesUtils.getSBPUrl(app, Constants.DEFAULT_SBP_URL));
		PreferencesUtils.setSBPUrl(app, "http://sbp.test/%1$s");
		PreferencesUtils.setMAGUrl(app, "http://mag.test");
		assertEquals("http://sbp.test/%1$s", PreferencesUtils.getSBPUrl(app, Constants.DEFAULT_SBP_URL));
		assertEquals("http://mag.test", PreferencesUtils.getGenericPref(app, Constants.MAG_URL));
		assertEquals("", PreferencesUtils.getGenericPref(app, "missing"));
		PreferencesUtils.setGenericIntPref(app, "i", 7);
		// The value 2^40 is beyond the int range, so this checks that long preferences keep all
		// their bits.
		PreferencesUtils.setGenericLongPref(app, "l", 1L << 40);
		assertEquals(7, PreferencesUtils.getGenericIntPref(app, "i", 0));
		assertEquals(1L << 40, PreferencesUtils.getGenericLongPref(app, "l", 0));
		// DEFAULT_SBP_URL is a format string whose three arguments fill ICCID, IMEI and version,
		// in that order.
		assertTrue(String.format(Constants.DEFAULT_SBP_URL, "IC", "IM", "3").endsWith("ICCID=IC&IMEI=IM&version=3"));
	}

	@Test
	public void xmlHelperReadsElementsAndAttributes() {
		// A malformed string, such as an unclosed b element, gives null rather than throwing.
		Document doc = XmlHelper.ReadXml("<a><b x=\"1.5\" n=\"7\">12</b><c>TRUE</c><d><e>p</e><e>q</e></d></a>");
		Node b = XmlHelper.GetElementByTagName(doc, "b");
		assertEquals(12L, (long) XmlHelper.GetElementValueLong(doc, "b", 0L));
		// For the getters tried with a missing element or attribute name, the default passed in is
		// returned.
		assertEquals(-1.0, XmlHelper.GetElementValueDouble(doc, "missing", -1.0), 0);
		// TRUE in capitals parses as true.
		assertTrue(XmlHelper.GetElementValueBoolean(doc, "c", false));
		assertTrue(XmlHelper.GetElementValueBoolean(doc, "missing", true));
		// An element's value joins the text of all its descendants, so d gives pq, while searching
		// within d for e returns only the first match, p.
		assertEquals("pq", XmlHelper.GetElementValue(doc, "d", ""));
		assertEquals("p", XmlHelper.GetElementValue(XmlHelper.GetElementByTagName(doc, "d"), "e", ""));
		assertEquals(1.5, XmlHelper.GetAttributeValueDouble(b, "x", 0.0), 0);
		assertEquals(7L, (long) XmlHelper.GetAttributeValueLong(b, "n", 0L));
		assertEquals("none", XmlHelper.GetAttributeValue(b, "y", "none"));
		assertNull(XmlHelper.ReadXml("<a><b></a>"));
	}

	@Test
	public void zipFilesZipsEveryInput() throws Exception {
		File dir = app.getCacheDir();
		File one = new File(dir, "one.txt"), two = new File(dir, "two.log"), zip = new File(dir, "out.zip");
		Files.write(one.toPath(), "first".getBytes());
		Files.write(two.toPath(), new byte[5000]);
		// Each input becomes one entry named by its file name, with size and content kept: 5000
		// zero bytes and the text first.
		assertTrue(new ZipFiles(new String[] { one.getPath(), two.getPath() }, zip.getPath()).MakeZip());
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals(2, z.size());
			assertEquals(5000, z.getEntry("two.log").getSize());
			assertEquals("first", new String(z.getInputStream(z.getEntry("one.txt")).readAllBytes()));
		}
		// A missing input, or no input at all, makes MakeZip return false.
		assertFalse(new ZipFiles(new String[] { one.getPath(), new File(dir, "none").getPath() }, zip.getPath()).MakeZip());
		assertFalse(new ZipFiles(new String[0], zip.getPath()).MakeZip());
		// A zip that can't be finished, the disk being full, is no success
		assertFalse(new ZipFiles(new String[] { one.getPath() }, "/dev/full").MakeZip());
	}

	@Test
	public void alphaNumericFilterKeepsLettersDigitsAndSeparators() {
		CustomInputFilter.AlphaNumericInputFilter filter = new CustomInputFilter.AlphaNumericInputFilter();
		// Everything but letters, digits, space, hyphen and underscore is dropped, with non-ASCII
		// letters such as é kept. Only the start..end range of the source is considered, so the
		// leading a is skipped in the second case. When nothing needs removing, the filter returns
		// null, which by the InputFilter contract keeps the text as typed.
		assertEquals("abé9 -_", filter.filter("#ab#é9 -_!", 0, 10, new SpannedString(""), 0, 0).toString());
		assertEquals("bc", filter.filter("a$bc", 1, 4, new SpannedString(""), 0, 0).toString());
		assertNull(filter.filter("ok 1", 0, 4, new SpannedString(""), 0, 0));
	}

	@Test
	public void fontHelperLoadsTheAssetFonts() {
		Typeface regular = FontHelper.getFontOmnesATTRegular(app);
		assertNotNull(regular);
		assertNotNull(FontHelper.getFontOmnesATTLight(app));
		assertNotNull(FontHelper.getFontOmnesATTMedium(app));
		TextView view = new TextView(app);
		FontHelper.setTextviewFont(view, regular);
		assertSame(regular, view.getTypeface());
		// A null typeface leaves the view's current one in place.
		FontHelper.setTextviewFont(view, null);
		assertSame(regular, view.getTypeface());
	}
}
