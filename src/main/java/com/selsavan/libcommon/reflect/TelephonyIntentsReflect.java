/*
 * Reads intent action strings from the internal TelephonyIntents class by reflection, with one
 * accessor per constant.
 */
package com.selsavan.libcommon.reflect;

import android.util.Log;

public class TelephonyIntentsReflect {
	public static final String TAG = "ATTAPNWidget";

	private static String TelephonyIntentsName = "com.android.internal.telephony.TelephonyIntents";

	/**
	 * Any failure is logged, and callers then get an empty string in place of an action name.
	 */
	private static String GetField(String field) {
		String Value = "";
		try {
			Class classReflect = Class.forName(TelephonyIntentsName);
			Value = (String) classReflect.getField(field).get(null);
		} catch (Exception e) {
			Log.d(TAG, "Exception TelephonyIntents." + field + " : "
					+ e.toString());
		}
		return Value;
	}

	public static String ACTION_DATA_CONNECTION_FAILED() {
		return GetField("ACTION_DATA_CONNECTION_FAILED");
	}

	public static String ACTION_ANY_DATA_CONNECTION_STATE_CHANGED() {
		return GetField("ACTION_ANY_DATA_CONNECTION_STATE_CHANGED");
	}

	public static String ACTION_SERVICE_STATE_CHANGED() {
		return GetField("ACTION_SERVICE_STATE_CHANGED");
	}

	public static String ACTION_SIM_STATE_CHANGED() {
		return GetField("ACTION_SIM_STATE_CHANGED");
	}

}
