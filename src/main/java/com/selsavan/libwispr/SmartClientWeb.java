/*
 * Logs into a web captive portal over HTTP with an Apache HttpClient that does not follow
 * redirects on its own. StartAuthentification GETs a test URL and follows 302, 303 and 307
 * responses by calling itself, counting the depth in m_uRedirectionCount. When a page is not a
 * redirect, GetParsingInfo scrapes a login form's action and its __VIEWSTATE and __EVENTVALIDATION
 * fields. The credentials are then POSTed, preferring those from GenerateCredentials, which come
 * from UsageMeterUtils.getCustomerNumber when a SIM is present. Login is judged failed when the
 * reply still shows both the username and password inputs, and every outcome is returned as an
 * Error* integer code.
 */
package com.selsavan.libwispr;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selsavan.libcommon.utils.UsageMeterUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SmartClientWeb {

	/**
	 * Filled by GetParsingInfo; isValid is true only when the form action, view state and
	 * validation patterns all matched, and any field whose pattern failed stays null.
	 */
	public class ParsingWebinfo {
		public boolean isValid;
		public String strValidation;
		public String strViewState;
		public String strLoginURL;

	}

	/**
	 * Error is ErrorSuccess or ErrorNoSimCard after GenerateCredentials, and the two strings are
	 * set only on success.
	 */
	public class CredentialsWispr {
		public int Error;
		public String strUserName;
		public String strPassword;
	}

	// constante
	public static final int ErrorSuccess = 1;
	/**
	 * Returned whenever an exception escapes the request, reading or parsing steps of
	 * StartAuthentification.
	 */
	public static final int ErrorInternal = 2;
	public static final int ErrorMaxRedirection = 3;
	public static final int ErrorInvalidWisprParsing = 4;
	public static final int ErrorWisprError = 5;
	public static final int ErrorCredentials = 6;
	public static final int ErrorNoSimCard = 7;

	// protected

	protected HttpClient m_httpClient;

	protected WifiManager m_WifiManager;
	protected TelephonyManager m_TelephonyManager;
	protected HttpParams params;
	protected ClientConnectionManager clientConnectionManager;

	protected String m_strLogoffUrl;

	/**
	 * Looked up with getFirstHeader, which matches header names without regard to case, so a
	 * "Location" header is found.
	 */
	String c_strHeaderEntryLocation = "location";
	/**
	 * With the check after each increment, a chain of redirects reaches at most five GETs (four
	 * redirects followed) before ErrorInvalidWisprParsing is returned.
	 */
	int c_uMaxRedirectionCount = 5;
	/**
	 * Incremented before a redirect is followed and decremented after the nested call, so on a
	 * normal return it equals the value it had at entry.
	 */
	protected int m_uRedirectionCount = 0;
	protected Context context;

	public SmartClientWeb(Context context,
			WifiManager currentWifiManager,
			TelephonyManager telephonyManager) {
		this.context = context;
		this.m_WifiManager = currentWifiManager;
		this.m_TelephonyManager = telephonyManager;

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Maps http to port 80 and https to port 443 for the connection manager.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		params = new BasicHttpParams();

		// Don't let DefaultHttpClient follow redirects automatically.
		HttpClientParams.setRedirecting(params, false);

		// Set the protocol version and the content charset.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");

		// A thread-safe manager lets the single m_httpClient be shared if calls come from
		// different threads.
		clientConnectionManager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		m_httpClient = new DefaultHttpClient(clientConnectionManager, params);
	}

	// /////////////////////////////////////////////////////////////////
	// ///////////////////////////StartAuthentification//////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	public int StartAuthentification(String strUserName, String strPassword,
			String strTestURL) {
		int nError;
		Log.d(MainWifiService.TAG, "SmartClientWispr StartAuthentification" + " - m_uRedirectionCount:" + m_uRedirectionCount + " - c_uMaxRedirectionCount:" + c_uMaxRedirectionCount);

		// Refuses to start once the recursion depth is already above the limit.
		if (m_uRedirectionCount > c_uMaxRedirectionCount) {
			nError = ErrorMaxRedirection;
		} else {
			try {
				HttpGet http = new HttpGet(strTestURL);

				HttpResponse pResponseContent = m_httpClient.execute(http);
				// The body is read even for redirects, which consumes the entity before the next
				// request is made on this client.
				String strReponseContent = ReadHttpResponse(pResponseContent);
				Log.d(MainWifiService.TAG, "StartWebAuthentification");
				if (IsRedirect(pResponseContent)) {
					m_uRedirectionCount++;
					String strRedirectionURL = GetRedirectValue(pResponseContent);

					// A missing or empty Location, or a depth that has reached 5 after the
					// increment, ends the chain with ErrorInvalidWisprParsing.
					if (strRedirectionURL == null
							|| strRedirectionURL.length() == 0
							|| m_uRedirectionCount >= c_uMaxRedirectionCount) {
						Log.d(MainWifiService.TAG, "StartWebAuthentification - Max Redirection or strRedirectionURL == null");
						nError = ErrorInvalidWisprParsing;
					} else {
						// A redirect back to the same URL, compared ignoring case, is taken as no
						// portal in the way and reported as success.
						if (strRedirectionURL.compareToIgnoreCase(strTestURL) != 0) {
							Log.d(MainWifiService.TAG, "StartWebAuthentification - Start with new url : " + strRedirectionURL);
							nError = StartAuthentification(strUserName,strPassword, strRedirectionURL);
						} else {
							Log.d(MainWifiService.TAG, "StartWebAuthentification - Success Wispr not need");
							nError = ErrorSuccess;
						}
					}
					// Restores the depth after the nested call so that sibling and later calls
					// start from the right count.
					m_uRedirectionCount--;
				} else {
					// Parse it
					ParsingWebinfo parsinginfo = GetParsingInfo(strReponseContent);
					if (parsinginfo.isValid == true) {
						// Prepare credentialls
						CredentialsWispr credential = GenerateCredentials(null);
						// Compose Url
						String strLoginFullUrl;

						if (parsinginfo.strLoginURL.startsWith("http")) {
							// Full URL
							strLoginFullUrl = parsinginfo.strLoginURL;
						} else if (parsinginfo.strLoginURL.startsWith("/")) {
							// Just add Scheme & authority
							Uri url = Uri.parse(strTestURL);
							strLoginFullUrl = url.getScheme()
									+ "://"
									+ url.getAuthority()
									+ parsinginfo.strLoginURL;
						} else {
							// Add base: the folder of the page
							Uri url = Uri.parse(strTestURL);
							strLoginFullUrl = url.getScheme() + "://"
									+ url.getAuthority() + url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1)
									+ parsinginfo.strLoginURL;
						}

						// Create request parsing
						HttpPost pPostLoginRequest = new HttpPost(strLoginFullUrl);

						// Build Post request
						List<NameValuePair> pPostArgs = new ArrayList<NameValuePair>();
						// The hidden fields are echoed back exactly as scraped, alongside the
						// login fields the page is expected to name txtUsername and txtPassword.
						pPostArgs.add(new BasicNameValuePair("__VIEWSTATE", parsinginfo.strViewState));
						pPostArgs.add(new BasicNameValuePair("__EVENTVALIDATION", parsinginfo.strValidation));
						pPostArgs.add(new BasicNameValuePair("txtUsername", (credential.strUserName != null && credential.strUserName.length() != 0) ? credential.strUserName : strUserName));
						pPostArgs.add(new BasicNameValuePair("txtPassword", (credential.strPassword != null && credential.strPassword.length() != 0) ? credential.strPassword : strPassword));

						pPostLoginRequest.setEntity(new UrlEncodedFormEntity(pPostArgs));
						HttpResponse pPostLoginResponse = m_httpClient.execute(pPostLoginRequest);

						strReponseContent = ReadHttpResponse(pPostLoginResponse);

						// The login form is still shown when the login failed
						Pattern pattern1 = Pattern.compile("<input name.\"txtUsername\"");
						Pattern pattern2 = Pattern.compile("<input name.\"txtPassword\"");
						Matcher matcher1 = pattern1.matcher(strReponseContent);
						Matcher matcher2 = pattern2.matcher(strReponseContent);

						if (matcher1.find() && matcher2.find())
							nError = ErrorInvalidWisprParsing;
						else
							nError = ErrorSuccess;
					} else {
						nError = ErrorSuccess;
					}
				}
			}

			catch (Exception e) {
				// Catches any exception, including network failures and unexpected page content,
				// and maps it to ErrorInternal.
				Log.d(MainWifiService.TAG, "SmartClientWispr StartAuthentification - Main Catch " + e.toString());
				nError = ErrorInternal;
			}
		}

		return nError;
	}

	// ////////////////////////////////////////////////////////////////
	// /////////////////////////////GetParsingInfo////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	private ParsingWebinfo GetParsingInfo(String strReponseContent) {
		ParsingWebinfo parsingresult = new ParsingWebinfo();
		// Starts valid, and each pattern that fails to match clears the flag.
		parsingresult.isValid = true;

		Pattern pattern;
		Matcher matcher;

		// Matches only this attribute order (name, method, action, id), separated by spaces; group
		// 1 captures the action URL.
		pattern = Pattern.compile("<form *name.\"form1\" *method.\"post\" *action.\"([^\"]+)\" *id.\"form1\">");
		matcher = pattern.matcher(strReponseContent);
		if (matcher.find()) {
			parsingresult.strLoginURL = matcher.group(1);
		} else
			parsingresult.isValid = false;

		pattern = Pattern.compile("<input *type.\"hidden\" *name.\"__VIEWSTATE\" *id.\"__VIEWSTATE\" *value.\"([^\"]+)\"");
		matcher = pattern.matcher(strReponseContent);
		if (matcher.find()) {
			parsingresult.strViewState = matcher.group(1);
		} else
			parsingresult.isValid = false;

		pattern = Pattern.compile("<input *type.\"hidden\" *name.\"__EVENTVALIDATION\" *id.\"__EVENTVALIDATION\" *value.\"([^\"]+)\"");
		matcher = pattern.matcher(strReponseContent);
		if (matcher.find()) {
			parsingresult.strValidation = matcher.group(1);
		} else
			parsingresult.isValid = false;

		return parsingresult;
	}

	// ////////////////////////////////////////////////////////////////
	// /////////////////////////////CompatibleHotSpot////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	public boolean CompatibleHotSpot(WifiInfo wifiInfo) {
		// Delegates to the SSID overload.
		return CompatibleHotSpot(wifiInfo.getSSID());
	}

	// ////////////////////////////////////////////////////////////////
	// /////////////////////////////CompatibleHotSpot////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	public boolean CompatibleHotSpot(String strSSid) {
		// Every SSID is accepted.
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// /////////////////////////////GenerateCredentials////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	public CredentialsWispr GenerateCredentials(WisprResponse message) {
		CredentialsWispr credential = new CredentialsWispr();
		String strUGenUserName = "";

		int simstat = m_TelephonyManager.getSimState();
		// An absent SIM gives ErrorNoSimCard without reading the customer number.
		if (simstat == TelephonyManager.SIM_STATE_ABSENT) {
			Log.d(MainWifiService.TAG, "CredentialsWispr - SIM_STATE_ABSENT");
			credential.Error = ErrorNoSimCard;
		} else {
			try {
				// If this throws, strUGenUserName stays "" and the empty check below yields
				// ErrorNoSimCard.
				strUGenUserName = UsageMeterUtils.getCustomerNumber(context);

			} catch (Exception ex) {
				Log.d(MainWifiService.TAG, "CredentialsWispr - Exception m_TelephonyManager.getLine1Number : " + ex.toString());
			}

			if (strUGenUserName == null) {
				Log.d(MainWifiService.TAG, "CredentialsWispr - Sim State : " + simstat + " NULL SIM NUMBER");
			} else {
				Log.d(MainWifiService.TAG, "CredentialsWispr - Sim State : " + simstat + " SIM NUMBER :" + strUGenUserName + ":");
			}

			if (strUGenUserName == null || strUGenUserName.length() == 0) {
				credential.Error = ErrorNoSimCard;
			} else {
				credential.Error = ErrorSuccess;
				credential.strUserName = strUGenUserName;
				credential.strPassword = "PASSWORD_PLACEHOLDER"; // remplacer par l'imei si on
													// veut
			}
		}
		return credential;
	}

	/**
	 * Applies the same SIM-state and customer-number checks as GenerateCredentials but returns
	 * only a boolean; a swallowed exception leaves customerNumber null, which gives false.
	 */
	public boolean IsValidCredentials() {
		int simstat;
		boolean isValid = true;
		String customerNumber = null;

		simstat = m_TelephonyManager.getSimState();
		try {
			customerNumber = UsageMeterUtils.getCustomerNumber(context);

		} catch (Exception ex) {
		}

		if (simstat == TelephonyManager.SIM_STATE_ABSENT) {
			isValid = false;
		} else {
			if (customerNumber == null)
				isValid = false;
			else if (customerNumber.length() <= 0) {
				isValid = false;
			}
		}
		return isValid;
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////////////////////ReadHttpResponse//////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	public String ReadHttpResponse(HttpResponse pPostLoginResponse) {
		// On an IOException, the value returned is "", because strValue is assigned only after the
		// whole body has been read.
		String strValue = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					pPostLoginResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				// The platform line separator is appended after every line, including the last, so
				// the text ends with a separator when the body has any lines.
				sb.append(line + NL);
			}
			strValue = sb.toString();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (strValue);
	}

	// ////////////////////////////////////////////////////////////////
	// -------------- IsRedirect
	// ////////////////////////////////////////////////////
	public boolean IsRedirect(HttpResponse httpResponse) {
		boolean bvalue = false;
		int status = httpResponse.getStatusLine().getStatusCode();

		// Only 307, 303 and 302 count as redirects; 301 and other 3xx codes are handled as
		// ordinary pages.
		if (status == HttpStatus.SC_TEMPORARY_REDIRECT
				|| status == HttpStatus.SC_SEE_OTHER
				|| status == HttpStatus.SC_MOVED_TEMPORARILY) {
			bvalue = true;
		}
		return (bvalue);
	}

	// ////////////////////////////////////////////////////////////////
	// -------------- GetRedirectValue
	// ////////////////////////////////////////////////////
	public String GetRedirectValue(HttpResponse httpResponse) {
		// A non-redirect response gives "", which StartAuthentification treats as an invalid
		// redirect.
		String strValue = "";
		if (IsRedirect(httpResponse)) {
			Header strRedirection = httpResponse
					.getFirstHeader(c_strHeaderEntryLocation);
			strValue = strRedirection.getValue();
		}
		return (strValue);
	}

}
