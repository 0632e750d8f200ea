/*
 * Posts the saved login and password as a form to the account page and turns the XML answer into
 * an InwiAccount. Every failure path, whether from the network, an HTTP error status, unreadable
 * XML or a missing account element, ends in null.
 */
package com.valnetec.wifi;

import android.content.Context;
import android.util.Log;

import com.selsavan.libcommon.network.HTTPRequestHelper;
import com.selsavan.libcommon.utils.XmlHelper;
import com.valnetec.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class InwiAccountHelper {

	public static final String ACCOUNT_URL = "https://account.hotspot.example/mobile/account.php";

	/**
	 * The values are kept as the strings read from the XML; sessionexpire in particular is not
	 * parsed into a time.
	 */
	public static class InwiAccount {
		public String name;
		public String firstname;
		public String sessionexpire;
	}

	// Fetches the account details of the saved login; null when the request fails or the
	// site refuses the credentials
	public static InwiAccount ParseInwiAccount(Context context) {
		try {
			List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
			postArgs.add(new BasicNameValuePair("uname", Preferences.GetLogin(context)));
			postArgs.add(new BasicNameValuePair("upass", Preferences.GetPassword(context)));
			postArgs.add(new BasicNameValuePair("send", "1"));

			// ExecuteRequest throws on a non-2xx status, so a server error reaches the catch below
			// and also gives null.
			String response = HTTPRequestHelper.ExecuteRequest(ACCOUNT_URL,
					new UrlEncodedFormEntity(postArgs, "UTF-8"));

			Document doc = XmlHelper.ReadXml(response);
			// An answer without an account element is taken as refused credentials.
			if (doc == null || XmlHelper.GetElementByTagName(doc, "account") == null) {
				return null;
			}
			InwiAccount account = new InwiAccount();
			// The third argument "" is passed for each field, so a missing field yields whatever
			// GetElementValue returns for it rather than aborting the parse.
			account.name = XmlHelper.GetElementValue(doc, "name", "");
			account.firstname = XmlHelper.GetElementValue(doc, "firstname", "");
			account.sessionexpire = XmlHelper.GetElementValue(doc, "sessionexpire", "");
			return account;
		} catch (Exception e) {
			Log.d("InwiAccountHelper", "ParseInwiAccount failed : " + e.toString());
			return null;
		}
	}
}
