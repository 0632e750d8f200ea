/*
 * Static accessors over a single private SharedPreferences file holding the stored login,
 * password, last service error text and a failed-password flag. Typed generic getters and setters
 * do the file access, and the named methods only fix the key and the default.
 */
package com.valnetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Preferences {
	/**
	 * Each call reopens the same named file; a missing key returns defaultvalue.
	 */
	public static boolean GetPrefGeneric(Context context, String pref,
			boolean defaultvalue) {
		SharedPreferences settings = context.getSharedPreferences("inwi_pref",
				Context.MODE_PRIVATE);
		return settings.getBoolean(pref, defaultvalue);
	}

	public static void SetPrefGeneric(Context context, String pref, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("inwi_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pref, value);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static String GetPrefStringGeneric(Context context, String pref,
			String defaultvalue) {
		SharedPreferences settings = context.getSharedPreferences("inwi_pref",
				Context.MODE_PRIVATE);
		return settings.getString(pref, defaultvalue);
	}

	public static void SetPrefStringGeneric(Context context, String pref,
			String value) {
		SharedPreferences settings = context.getSharedPreferences("inwi_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, value);
		editor.commit();
	}

	/**
	 * True only when both stored login and password are non-empty; missing keys default to the
	 * empty string and sign-out writes empty strings, so this is false before the first login and
	 * after sign-out.
	 */
	public static boolean GetIsValidCredentials(Context context) {
		String login = GetLogin(context);
		String password = GetPassword(context);
		return TextUtils.isEmpty(login) == false
				&& TextUtils.isEmpty(password) == false;
	}

	public static String GetLastWisprError(Context context) {
		return GetPrefStringGeneric(context, "wispr_last_error", "");
	}

	public static void SetLastWisprError(Context context, String value) {
		SetPrefStringGeneric(context, "wispr_last_error", value);
	}

	public static boolean GetIsFailedPassword(Context context) {
		return GetPrefGeneric(context, "wispr_failed_login", false);
	}

	public static void SetIsFailedPassword(Context context, boolean value) {
		SetPrefGeneric(context, "wispr_failed_login", value);
	}

	public static String GetLogin(Context context) {
		return GetPrefStringGeneric(context, "wispr_login", "");
	}

	public static void SetLogin(Context context, String value) {
		SetPrefStringGeneric(context, "wispr_login", value);
	}

	public static String GetPassword(Context context) {
		return GetPrefStringGeneric(context, "wispr_password", "");
	}

	public static void SetPassword(Context context, String value) {
		SetPrefStringGeneric(context, "wispr_password", value);
	}
}
