/*
 * Reads a system property through SystemProperties.get(String, String), called by reflection.
 */
package com.selsavan.libcommon.reflect;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesReflect {
	public static final String TAG = "ATTAPNWidget";

	private static String systemPropertiesName = "android.os.SystemProperties";

	/**
	 * def is passed on to the reflected method; if reflection fails, null is returned rather than
	 * def.
	 */
	public static String get(String name, String def) {
		String value = null;
		try {
			Class<?> classreflect = Class.forName(systemPropertiesName);
			Method method = classreflect.getMethod("get", new Class[] {
					String.class, String.class }); // name , default value

			value = (String) method.invoke(null, new Object[] { name, def });

		} catch (Exception e) {
			Log.d(TAG,
					"Exception SystemPropertiesReflect.get" + e.toString());
			value = null;
		}
		return value;
	}
}
