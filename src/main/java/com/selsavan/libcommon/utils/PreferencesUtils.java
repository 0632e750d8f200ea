/*
 * Reads and writes String, int and long values in one private SharedPreferences file, with typed
 * accessors for the two service URL keys from Constants. Every method is static synchronized on
 * the class, so calls from different threads run one at a time. Each call looks the file up anew
 * through the given Context, so any Context of the same app sees the same values.
 */
package com.selsavan.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	/**
	 * Name of the shared file; changing it leaves previously stored values unreachable.
	 */
	private final static String PREFERENCES_NAME = "SelsavanPreferences";

	public static synchronized String getGenericPref(Context context, String key){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key yields the empty string, so an absent key cannot be told apart from a
		// stored empty value.
		return settings.getString(key, "");
	}

	public static synchronized String getGenericPref(Context context, String key, String defaultValue){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public static synchronized void setGenericPref(Context context, String key, String value){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit persists the change before returning and does so on the calling thread.
		editor.commit();
	}

	public static synchronized int getGenericIntPref(Context context, String key, int defaultValue){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key already holds a value that is not
		// an int.
		return settings.getInt(key, defaultValue);
	}

	public static synchronized void setGenericIntPref(Context context, String key, int value){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static synchronized long getGenericLongPref(Context context, String key, long defaultValue){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A key stored through setGenericIntPref is not readable here, because getLong throws
		// ClassCastException for a non-long value.
		return settings.getLong(key, defaultValue);
	}

	public static synchronized void setGenericLongPref(Context context, String key, long value){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * The value is stored under Constants.SBP_URL, and defValue is returned until setSBPUrl stores
	 * a URL.
	 */
	public static synchronized String getSBPUrl(Context context, String defValue){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return  settings.getString(Constants.SBP_URL, defValue);
	}

	public static synchronized void setSBPUrl(Context context, String url){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constants.SBP_URL, url);
		editor.commit();
	}

	/**
	 * Same pattern as getSBPUrl, using the Constants.MAG_URL key written by setMAGUrl.
	 */
	public static synchronized String getMAGUrl(Context context, String defValue){
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getString(Constants.MAG_URL, defValue);
	}

	public static synchronized void setMAGUrl(Context context, String url){  
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constants.MAG_URL, url);
		editor.commit();
	}
}
