/*
 * Reads the PROPERTY_ICC_OPERATOR_NUMERIC constant of the internal TelephonyProperties class by
 * reflection.
 */
package com.selsavan.libcommon.reflect;

import android.util.Log;

public class TelephonyPropertiesReflect {

	public static final String TAG = "ATTAPNWidget";

	private static String TelephonyPropertiesName = "com.android.internal.telephony.TelephonyProperties";

	/**
	 * Logs failures and returns empty in place of the value.
	 */
	private static String GetField(String field) {
		String Value = "";
		try {
			Class classReflect = Class.forName(TelephonyPropertiesName);
			Value = (String) classReflect.getField(field).get(null);
		} catch (Exception e) {
			Log.d(TAG, "Exception " + TelephonyPropertiesName + "." + field
					+ " : " + e.toString());
		}
		return Value;
	}

	public static String PROPERTY_ICC_OPERATOR_NUMERIC() {
		return GetField("PROPERTY_ICC_OPERATOR_NUMERIC");
	}
}
