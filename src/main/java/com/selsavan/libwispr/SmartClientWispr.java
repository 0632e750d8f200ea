/*
 * Drives a WISPr captive-portal login over Apache HttpClient. init builds a client with automatic
 * redirects turned off. StartAuthentification then fetches a test URL, follows HTTP redirects or
 * proxy notifications by recursion, posts credentials to the portal's login URL, polls the login
 * results URL while authentication is pending, and records a logoff URL. Subclasses decide which
 * SSIDs the login applies to and supply credentials through GenerateCredentials. init must run
 * before any request method, because m_httpClient and m_context are set only there. The logoff URL
 * is kept both in a field and in WifiPreferences, so StartLogoff can still find it when the field
 * is empty.
 */
package com.selsavan.libwispr;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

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

public abstract class SmartClientWispr
{
	protected WifiManager m_WifiManager;
	
	/**
	 * Result codes returned by StartAuthentification and StartLogoff; ErrorNoSimCard is also
	 * compared against CredentialsWispr.Error to stop a login before the POST.
	 */
	public final static int ErrorSuccess = 1;
	public final static int ErrorInternal = 2;
	public final static int ErrorMaxRedirection = 3;
	public final static int ErrorInvalidWisprParsing = 4;
	public final static int ErrorWisprError = 5;
	public final static int ErrorCredentials = 6;
	public final static int ErrorNoSimCard = 7;
	
	/**
	 * Set only after a successful login and read by StartLogoff and Logoff; StartLogoff refills it
	 * from preferences when it is empty.
	 */
	protected String m_strLogoffUrl;
	/**
	 * Holds the portal's reply message on the WISPr failure paths and is emptied at the start of
	 * each StartAuthentification.
	 */
	protected String m_WisprMessageReply;
	
	public String getWisprMessageReply() {
		return m_WisprMessageReply;
	}
	
	protected Context m_context;
	protected TelephonyManager m_TelephonyManager;
	
	String c_strHeaderEntryLocation = "location";
	String c_strRedirectionRegex = "moved\\s*<a href=\"(?<url>.*)\">";
	String c_strRedirectionUrlGet =  "url";
	
	String c_strLoginPostPart1= "button=Login&UserName=";
	String c_strLoginPostPart2= "&Password=";
	String c_strLoginPostPart3= "&FNAME=0&OriginatingServer=";		
	
	/**
	 * Form fields sent with every login POST (button=Login, FNAME=0), alongside UserName, Password
	 * and OriginatingServer.
	 */
	String c_strPostName1 = "button";
	String c_strPostValue1 = "Login";
	
	String c_strPostName2 = "FNAME";
	String c_strPostValue2 = "0";
	
	String c_strPostUserName = "UserName";
	String c_strPostPassword = "Password";
	String c_strPostOriginatingServer = "OriginatingServer";
	
	String c_strLogon = "logon";
	String c_strLogoff = "logoff";
	
	/**
	 * Limit on redirect and proxy-notification hops within one StartAuthentification;
	 * m_uRedirectionCount counts the hops taken so far.
	 */
	int c_uMaxRedirectionCount = 5;
	protected int m_uRedirectionCount = 0;

	public abstract boolean IsCompatibleToConnectWispr(String ssid);
	public abstract boolean IsCompatibleToConnectEAPSIM(String ssid);
	
	/**
	 * Credentials built by a subclass. An empty strUserName or strPassword falls back to the
	 * caller's argument, so both fields must be non-null because their length is read.
	 */
	public class CredentialsWispr
	{
		public String strUserName;
		public String strPassword;
		public int Error;
	}

	protected HttpClient m_httpClient;
	protected ClientConnectionManager clientConnectionManager; 
	protected HttpParams params; 

	/**
	 * Receives the parsed initial redirect message; returning null makes StartAuthentification
	 * return ErrorCredentials without contacting the login URL.
	 */
	public abstract CredentialsWispr GenerateCredentials(WisprResponse wisprResponse);
	
	/**
	 * Must be called before any request method. It also resets the hop counter.
	 */
	public void init(Context context, WifiManager wifiManager, TelephonyManager telephonyManager)
	{
		m_uRedirectionCount = 0;
		m_context = context;
		m_WifiManager = wifiManager;
		m_TelephonyManager = telephonyManager;
		
		//Initialize 
        SchemeRegistry schemeRegistry = new SchemeRegistry(); 
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)); 

        params = new BasicHttpParams(); 
        // Redirects are disabled so that StartAuthentificationPrivate sees 302/303/307 responses
        // itself and can choose between the Location header and a WISPr body.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
        HttpProtocolParams.setContentCharset(params, "utf8"); 

        // A thread-safe connection manager lets the single shared client serve requests from more
        // than one thread.
        clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        m_httpClient = new DefaultHttpClient(clientConnectionManager, params);
	}
	
	/**
	 * True when any of the three hooks accepts the SSID; the EAP enterprise hook returns false
	 * unless a subclass overrides it.
	 */
	public boolean IsCompatibleToConnect(String ssid){
		if( IsCompatibleToConnectWispr(ssid) || 
				IsCompatibleToConnectEAPSIM(ssid) || 
				IsCompatibleToConnectEAPEntreprise(ssid) )
			return true;
		return false;
	}
	
	public abstract boolean IsReadyToConnect();
	
	public boolean IsCompatibleToConnectEAPEntreprise(String ssid){ return false; }
	
	public CredentialsWispr GenerateEapEntrepriseCredentials(){ return null; }
	
	public void showNotification(Context context, int MessageID, String strParameter) {
		
	} 
	
	/**
	 * Clears the reply, the logoff URL and the hop counter before recursing, so each call starts
	 * with a full redirect budget.
	 */
	public int StartAuthentification(String strUserName, String strPassword, String strTestURL){
		m_WisprMessageReply = "";
		m_strLogoffUrl = "";
		m_uRedirectionCount = 0;
		return StartAuthentificationPrivate(strUserName, strPassword, strTestURL);
	}
	/**
	 * Recursive step: each redirect or proxy notification calls this method again with the new URL
	 * and the same credentials.
	 */
	private int StartAuthentificationPrivate(String strUserName, String strPassword, String strTestURL){
		int hRet = ErrorInternal;

		Log.d("WisprService", "SmartClientWispr StartAuthentification - m_uRedirectionCount:" + m_uRedirectionCount + " - c_uMaxRedirectionCount:"+c_uMaxRedirectionCount);
		
		// Checked on entry, so the proxy-notification path, which increments without its own
		// check, stops once the counter reaches 6.
		if(m_uRedirectionCount > c_uMaxRedirectionCount)
			hRet = ErrorMaxRedirection;
		else{
			try{
				HttpGet http = new HttpGet(strTestURL);
				
				// Execute HTTP Get Request
				HttpResponse response = m_httpClient.execute(http);
				
				String data = ReadHttpResponse(response);
				WisprResponse wispr = new WisprResponse(data);
				wispr.Parse();
				Log.d("WisprService","StartAuthentification - First wispr.Parse");

				// A body without valid WISPr is either an HTTP redirect to follow or a network
				// that needs no login.
				if(!wispr.IsValid()){
					Log.d("WisprService","StartAuthentification - First wispr.Parse Failed");
					m_uRedirectionCount++;
					
					if(IsRedirect(response)){
						String strRedirectionURL = GetRedirectValue(response);
						// The counter is already incremented, so redirects are followed at counts
						// 1 to 4; a fifth consecutive redirect, or an empty Location, returns
						// ErrorInvalidWisprParsing.
						if( (strRedirectionURL!=null && strRedirectionURL.length() != 0) && 
								(m_uRedirectionCount < c_uMaxRedirectionCount) ){

							// A redirect back to the same URL (ignoring case) is not followed and
							// falls through to success.
							if(strRedirectionURL.compareToIgnoreCase(strTestURL) != 0){
								Log.d("WisprService","StartAuthentification - Start with new url : " +strRedirectionURL);
								return StartAuthentificationPrivate(strUserName, strPassword, strRedirectionURL);
							}
						}else{
							Log.d("WisprService","StartAuthentification - Max Redirection or strRedirectionURL == null");
							return ErrorInvalidWisprParsing;
						}
					}
					Log.d("WisprService","StartAuthentification - Success Wispr not need");
					// Reached when there is no redirect, or the redirect points back to the same
					// URL; treated as open access.
					return ErrorSuccess;
				}
				Log.d("WisprService","StartAuthentification - First wispr.Parse Sucess");

				// A proxy notification is retried at its NextURL, or at the same URL when NextURL
				// is empty; only the entry check bounds this loop.
				if( wispr.GetMessageType() == WisprResponse.MessageTypeProxyNotification)
				{
					Log.d("WisprService","StartAuthentification - WisprResponse.MessageTypeProxyNotification");
					m_uRedirectionCount++;
					if(wispr.GetNextURL().length() > 0)
					{
						return StartAuthentificationPrivate(strUserName, strPassword, wispr.GetNextURL());
					}
					else
					{
						return StartAuthentificationPrivate(strUserName, strPassword, strTestURL);
					}
				}
				else if( (wispr.GetMessageType() == WisprResponse.MessageTypeInitialRedirectMessage) && (wispr.GetResponseCode()==WisprResponse.ResponseCodeNoError) )
				{
					// Only an initial redirect with no error code reaches the login. Any other
					// type or code ends in the final else with ErrorWisprError.
					if(wispr.GetLoginURL().length() == 0){
						m_WisprMessageReply = wispr.GetReplyMessage();
						Log.d("WisprService","StartAuthentification - Error wispr.GetLoginURL() is null");
						return ErrorWisprError;
					}
					// Kept from the initial message because `wispr` is replaced by later
					// responses. The abort URL is used on the failures after the POST, and the
					// logoff URL serves as a fallback.
					String strAbortLoginURL 	= wispr.GetAbortLoginURL();
					String strLogoffURL 		= wispr.GetLogoffURL();
					String strLoginURL 			= wispr.GetLoginURL();
										
					CredentialsWispr credential = GenerateCredentials(wispr);
					if(credential == null)
						return ErrorCredentials; // Need to enter credentials!
					if(credential.Error == ErrorNoSimCard)
						return ErrorNoSimCard;
					
					// Finalize Login Request
					HttpPost pPostLoginRequest = new HttpPost(strLoginURL);
					List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
					postArgs.add(new BasicNameValuePair(c_strPostName1, c_strPostValue1));
					postArgs.add(new BasicNameValuePair(c_strPostName2, c_strPostValue2));
					// Non-empty subclass credentials take precedence over the caller's arguments.
					postArgs.add(new BasicNameValuePair(
										c_strPostUserName,
										(credential.strUserName.length() !=0) ? credential.strUserName : strUserName));
					postArgs.add(new BasicNameValuePair(
										c_strPostPassword,  
										(credential.strPassword.length() !=0) ? credential.strPassword : strPassword));
					// Sends the URL that produced this message, which after redirects can differ
					// from the URL the caller first passed.
					postArgs.add(new BasicNameValuePair(
										c_strPostOriginatingServer,
										strTestURL));

					pPostLoginRequest.setEntity(new UrlEncodedFormEntity(postArgs));
				
					HttpResponse pPostLoginResponse = m_httpClient.execute(pPostLoginRequest);
					
					Log.d("WisprService","SmartClientWispr Login URL : " + strLoginURL);
					
					 data = ReadHttpResponse(pPostLoginResponse);
					
					wispr = new WisprResponse(data);
					wispr.Parse();
					Log.d("WisprService","SmartClientWispr StartAuthentification - Login Query response - GetMessageType():" + wispr.GetMessageType() + " - GetResponseCode:"+wispr.GetResponseCode());

					// Only an authentication notification or a poll response may follow the POST;
					// anything else aborts the login at the portal.
					if(!wispr.IsValid() || ((wispr.GetMessageType() != WisprResponse.MessageTypeAuthenticationNotification) && (wispr.GetMessageType() != WisprResponse.MessageTypeResponseToAuthenticationPoll))){
						m_WisprMessageReply = wispr.GetReplyMessage();
						Log.d("WisprService","SmartClientWispr StartAuthentification - Before Loop - Error - GetMessageType():" + wispr.GetMessageType());
						Log.d("WisprService","SmartClientWispr StartAuthentification - Before Loop - Response :" + data);
						AbortLogin(strAbortLoginURL);
						return ErrorWisprError;
					}
					
					// Each poll response may carry a new results URL; otherwise the last known one
					// is reused.
					String strLoginResultsURL =wispr.GetLoginResultsURL(); 
					
					// Poll while the authentication is pending
					while(wispr.GetResponseCode()==WisprResponse.ResponseCodeAuthenticationPending)
					{
						Log.d("WisprService","SmartClientWispr StartAuthentification - Loop - GetResponseCode:" + wispr.GetResponseCode());
						if(strLoginResultsURL.length() == 0)
						{
							m_WisprMessageReply = wispr.GetReplyMessage();
							Log.d("WisprService","SmartClientWispr StartAuthentification - Loop - strLoginResultsURL empty");
							AbortLogin(strAbortLoginURL);
							return ErrorWisprError;
						}

						try {
							Log.d("WisprService","SmartClientWispr StartAuthentification - Loop- wait " + wispr.GetDelay());
							// Thread.sleep treats GetDelay as milliseconds. An interrupt is only
							// printed, and polling continues.
							Thread.sleep(wispr.GetDelay());
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						HttpGet pUpdateStatusRequest = new HttpGet(strLoginResultsURL);
						HttpResponse pUpdateStatusResponse = m_httpClient.execute(pUpdateStatusRequest);
						String data2 = ReadHttpResponse(pUpdateStatusResponse);
						
						wispr = new WisprResponse(data2);
						wispr.Parse();
						if(!wispr.IsValid())
						{
							Log.d("WisprService","SmartClientWispr StartAuthentification - Loop - Error ErrorInvalidWisprParsing");
							Log.d("WisprService","SmartClientWispr StartAuthentification - Loop - Error : " + data2);
							AbortLogin(strAbortLoginURL);
							return ErrorInvalidWisprParsing;
						}
						// a poll reply need not repeat the LoginResultsURL
						if(wispr.GetLoginResultsURL() != null && wispr.GetLoginResultsURL().length() > 0)
							strLoginResultsURL = wispr.GetLoginResultsURL();
					}

					// Any final code other than login succeeded ends the attempt with the portal's
					// reply message; no abort request is sent here.
					if(wispr.GetResponseCode() != WisprResponse.ResponseCodeLoginSucceeded){
						m_WisprMessageReply =  wispr.GetReplyMessage();
						Log.d("WisprService","SmartClientWispr StartAuthentification - Error3 - GetResponseCode:" + wispr.GetResponseCode());
						return ErrorWisprError;
					}

					// The logoff URL is taken from the final response first, then from the initial
					// message, then from the login URL with "logon" replaced by "logoff".
					if( wispr.GetLogoffURL().length() > 0)
						m_strLogoffUrl = wispr.GetLogoffURL();
					else if( strLogoffURL.length() > 0)
						m_strLogoffUrl = strLogoffURL;
					else if( strLoginURL.length() > 0){
						m_strLogoffUrl = strLoginURL;
						m_strLogoffUrl = m_strLogoffUrl.replace(c_strLogon, c_strLogoff);
					}
					// Stored so that StartLogoff can recover the URL when the field is empty.
					if(m_strLogoffUrl!=null && m_strLogoffUrl.length() > 0)
						WifiPreferences.SetLastLogoffURL(m_context, m_strLogoffUrl);
					Log.d("WisprService","SmartClientWispr StartAuthentification - Success");
					return ErrorSuccess;
				}else{
					m_WisprMessageReply = wispr.GetReplyMessage();
					Log.d("WisprService","StartAuthentification - Error WisprResponse wispr.GetMessageType():" + wispr.GetMessageType() + " - wispr.GetResponseCode():" + wispr.GetResponseCode());
					return ErrorWisprError;
				}
			}
			catch(Exception e)
			{
				// Any exception in the attempt, including network failures, is mapped to
				// ErrorInternal.
				Log.d("WisprService", "SmartClientWispr StartAuthentification - Main Catch " + e.toString());
				return ErrorInternal;
			}
		}
		return hRet;
	}
	
	/**
	 * Returns ErrorSuccess only for a valid logoff notification whose code is logoff succeeded; a
	 * missing URL, a failed request or any other reply gives ErrorInternal.
	 */
	public int StartLogoff(){
		int hRet = ErrorInternal;
		Log.d("WisprService", "SmartClientWispr Logoff");
		if(m_strLogoffUrl == null || TextUtils.isEmpty(m_strLogoffUrl)){
			Log.d("WisprService", "SmartClientWispr No logoff URL check preference");
			m_strLogoffUrl =  WifiPreferences.GetLastLogoffURL(m_context);
			if(m_strLogoffUrl == null || TextUtils.isEmpty(m_strLogoffUrl)){
				Log.d("WisprService", "SmartClientWispr No logoff URL");
				return hRet;
			}
		}
		HttpGet pLogOffRequest = new HttpGet(m_strLogoffUrl);

		HttpResponse pLogOffResponse;
		try{
			pLogOffResponse = m_httpClient.execute(pLogOffRequest);
		}catch (Exception e){
			Log.d("WisprService", "SmartClientWispr Error During LogOutRerquest : " + e.toString());
			return hRet;
		}
		String data = ReadHttpResponse(pLogOffResponse);
		
		WisprResponse wispr = new WisprResponse(data);
		wispr.Parse();
		if(wispr.IsValid() && wispr.GetMessageType() == WisprResponse.MessageTypeLogoffNotification && wispr.GetResponseCode() == WisprResponse.ResponseCodeLogoffSucceeded){
			Log.d("WisprService", "SmartClientWispr No logoff URL");
			hRet = ErrorSuccess;
		}
		return hRet;
	}
	
	/**
	 * Best-effort GET; the body is read to the end and discarded, and errors are swallowed. A null
	 * or empty URL sends nothing.
	 */
	public void AbortLogin(String strAbortUrl)
	{
		if(strAbortUrl!=null && strAbortUrl.length() != 0){
			try{
				HttpGet pAbortRequest = new HttpGet(strAbortUrl);
				ReadHttpResponse(m_httpClient.execute(pAbortRequest));
			}catch (Exception e){}
		}
	}
	
	/**
	 * Unlike StartLogoff, it uses only the field, has no preference fallback, and does not check
	 * the reply.
	 */
	public void Logoff()
	{
		if(m_strLogoffUrl!=null && m_strLogoffUrl.length() != 0){
			try{
				HttpGet http = new HttpGet(m_strLogoffUrl);
				ReadHttpResponse(m_httpClient.execute(http));
			}catch (Exception e){
				
			}
		}
	}

	public boolean IsSSIDCanBeDisconnected(String ssid) { return false; }
	
	/**
	 * Reads the body line by line with the platform line separator appended after each line,
	 * including the last. An IOException yields "" because the result is assigned only after the
	 * loop.
	 */
	public String ReadHttpResponse(HttpResponse response)
	{
		String returnvalue = "";
		try {
        	BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	StringBuffer sb = new StringBuffer("");
        	String line = ""; 
        	String NL = System.getProperty("line.separator");
        	while ((line = in.readLine()) != null) {
        		sb.append(line + NL);
        	}
        	in.close();
        	returnvalue = sb.toString();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	return returnvalue;
		
	}
	
	public boolean IsRedirect(HttpResponse response)
	{
		boolean bvalue = false;
		int status = response.getStatusLine().getStatusCode();
		// Only 302, 303 and 307 count as redirects; 301 and 308 responses are treated as
		// non-redirects.
		if(status == HttpStatus.SC_TEMPORARY_REDIRECT || status == HttpStatus.SC_SEE_OTHER || status == HttpStatus.SC_MOVED_TEMPORARILY)
			bvalue = true;

		return bvalue;
	}
	/**
	 * Returns the Location header value for a redirect, and "" otherwise.
	 */
	public String GetRedirectValue(HttpResponse response)
	{
		String value = "";
		if(IsRedirect(response))
		{
			Header strRedirection = response.getFirstHeader(c_strHeaderEntryLocation);
			value = strRedirection.getValue();
		}
		return value;
	}
	
	/**
	 * Returns the MD5 of the key's UTF-8 bytes as 32 lowercase hex characters, or null when any
	 * exception occurs.
	 */
	public static final String getMD5HEX(String key) {
        String result = null;
        try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(key.getBytes("UTF-8"));
                final byte[] bytes = digest.digest();
                int length = bytes.length;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                        String s = Integer.toHexString(bytes[i] & 0xFF);
                        // Pads single-digit bytes, e.g. 0x0a gives "0a" rather than "a", so the
                        // output length stays fixed.
                        if (s.length() == 1) {
                                s = "0" + s;
                        }
                        sb.append(s);
                }
                return sb.toString();
        }
        catch (Exception exp) {

        }
        return result;
}
}
