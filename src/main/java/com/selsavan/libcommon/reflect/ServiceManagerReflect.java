/*
 * Calls the static getService, checkService and addService methods of android.os.ServiceManager by
 * reflection. Each call looks up the class and the method again.
 */
package com.selsavan.libcommon.reflect;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ServiceManagerReflect {
	public static final String TAG = "ATTAPNWidget";

	private static String serviceManagerName = "android.os.ServiceManager";

	/**
	 * Logs the exception and returns null when the lookup or call fails; a null returned by the
	 * call itself is passed through unchanged.
	 */
	public static IBinder getService(String service) {
		IBinder binder = null;
		try {
			Class<?> classreflect = Class.forName(serviceManagerName);
			Method method = classreflect.getMethod("getService", new Class[] {
					String.class }); // name

			binder = (IBinder) method.invoke(null, new Object[] { service });

		} catch (Exception e) {
			Log.d(TAG,
					"Exception ServiceManagerReflect.getService"
							+ e.toString());
			binder = null;
		}
		return binder;
	}

	/**
	 * Same as getService but invokes checkService; failures also give null.
	 */
	public static IBinder checkService(String service) {
		IBinder binder = null;
		try {
			Class<?> classreflect = Class.forName(serviceManagerName);
			Method method = classreflect.getMethod("checkService",
					new Class[] { String.class }); // name

			binder = (IBinder) method.invoke(null, new Object[] { service });

		} catch (Exception e) {
			Log.d(TAG,
					"Exception ServiceManagerReflect.checkService"
							+ e.toString());
			binder = null;
		}
		return binder;
	}

	/**
	 * Failures are only logged, so the caller gets no indication that the service was not added.
	 */
	public static void addService(String service, IBinder bind) {
		try {
			Class<?> classreflect = Class.forName(serviceManagerName);
			Method method = classreflect.getMethod("addService", new Class[] {
					String.class, IBinder.class }); // name , binder

			method.invoke(null, new Object[] { service, bind });

		} catch (Exception e) {
			Log.d(TAG, "Exception ServiceManagerReflect.addService"
					+ e.toString());
		}
	}
}
