/*
 * Maps data-connection state names to small integers, and reads public static String fields of the
 * internal Phone class by reflection, returning empty on any failure.
 */
package com.selsavan.libcommon.reflect;

import android.util.Log;

public class PhoneReflect {

	public static final String TAG = "ATTAPNWidget";

	private static String PhoneName = "com.android.internal.telephony.Phone";

	/**
	 * Uses the enum constant's name, so any enum with these constant names maps the same way.
	 */
	public static int convertFromStateToInt(Enum<?> dataState) {
		String state = dataState.name();
		return convertFromStateStrToInt(state);
	}

	/**
	 * Case-insensitive: CONNECTED gives 2, CONNECTING 1 and SUSPENDED 3, while DISCONNECTED and
	 * any other string give 0.
	 */
	public static int convertFromStateStrToInt(String state) {
		int convertInt = 0;
		if (state.equalsIgnoreCase("CONNECTED")) {
			convertInt = 2;
		} else if (state.equalsIgnoreCase("DISCONNECTED")) {
			convertInt = 0;
		} else if (state.equalsIgnoreCase("CONNECTING")) {
			convertInt = 1;
		} else if (state.equalsIgnoreCase("SUSPENDED")) {
			convertInt = 3;
		}
		return convertInt;
	}

	private static String GetField(String field) {
		String Value = "";
		try {
			Class classReflect = Class.forName(PhoneName);
			Value = (String) classReflect.getField(field).get(null);
		} catch (Exception e) {
			Log.d(TAG, "Exception " + PhoneName + "." + field + " : "
					+ e.toString());
		}
		return Value;
	}

	public static String STATE_KEY() {
		return GetField("STATE_KEY");
	}

	public static String DATA_APN_KEY() {
		return GetField("DATA_APN_KEY");
	}

	public static String DATA_APN_TYPE_KEY() {
		return GetField("DATA_APN_TYPE_KEY");
	}

	public static String FAILURE_REASON_KEY() {
		return GetField("FAILURE_REASON_KEY");
	}
}
