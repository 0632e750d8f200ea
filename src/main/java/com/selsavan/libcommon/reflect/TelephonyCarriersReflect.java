/*
 * Reads public static constants of the Telephony.Carriers class by reflection. Column-name strings
 * come through GetField and the content URI through CONTENT_URI. The class is looked up again on
 * every call.
 */
package com.selsavan.libcommon.reflect;

import android.net.Uri;
import android.util.Log;

public class TelephonyCarriersReflect {
	public static final String TAG = "ATTAPNWidget";

	/**
	 * The $ marks a nested class in the binary name that Class.forName expects.
	 */
	private static String TelephonyCarriersName = "android.provider.Telephony$Carriers";

	/**
	 * Returns empty when the class or field is missing or the value is not a String, logging the
	 * exception.
	 */
	private static String GetField(String field) {
		String Value = "";
		try {
			Class classReflect = Class.forName(TelephonyCarriersName);
			Value = (String) classReflect.getField(field).get(null);
		} catch (Exception e) {
			Log.d(TAG, "Exception Telephony.Carriers." + field + " : "
					+ e.toString());
		}
		return Value;
	}

	/**
	 * Returns null rather than empty on failure, so the result can be null.
	 */
	public static Uri CONTENT_URI() {
		Uri value;
		try {
			Class classreflect = Class.forName(TelephonyCarriersName);

			value = (Uri) classreflect.getField("CONTENT_URI").get(null);
		} catch (Exception e) {
			Log.d(TAG,
					"Exception Telephony.Carriers.CONTENT_URI : "
							+ e.toString());
			value = null;
		}
		return value;
	}

	/**
	 * This and each accessor below return the named column constant, or empty on failure.
	 */
	public static String NUMERIC() {
		return GetField("NUMERIC");
	}

	public static String MCC() {
		return GetField("MCC");
	}

	public static String MMSC() {
		return GetField("MMSC");
	}

	public static String MNC() {
		return GetField("MNC");
	}

	public static String NAME() {
		return GetField("NAME");
	}

	public static String APN() {
		return GetField("APN");
	}

	public static String USER() {
		return GetField("USER");
	}

	public static String SERVER() {
		return GetField("SERVER");
	}

	public static String PASSWORD() {
		return GetField("PASSWORD");
	}

	public static String PROXY() {
		return GetField("PROXY");
	}

	public static String PORT() {
		return GetField("PORT");
	}

	public static String MMSPROXY() {
		return GetField("MMSPROXY");
	}

	public static String MMSPORT() {
		return GetField("MMSPORT");
	}

	public static String TYPE() {
		return GetField("TYPE");
	}

	public static String AUTH_TYPE() {
		return GetField("AUTH_TYPE");
	}

}
