/*
 * Stores the library's settings in the "selsavan_pref" SharedPreferences file: auto-connect flags,
 * WISPr login and password, and the last logoff URL written after a successful login. Public
 * getters and setters pass fixed keys and defaults to private typed helpers. These helpers open
 * the file on each call and commit writes synchronously.
 */
package com.selsavan.libwispr;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPreferences {

	/**
	 * The boolean and String overloads share one file. Reading a key with the other type throws
	 * ClassCastException. Mode 0 is MODE_PRIVATE.
	 */
	private static boolean GetPrefGeneric(Context context, String pref, boolean defaultvalue)
	{
		SharedPreferences settings = context.getSharedPreferences("selsavan_pref",0);
		return settings.getBoolean(pref, defaultvalue);
	}
	private static void SetPrefGeneric(Context context, String pref, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences("selsavan_pref",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pref, value);
		// commit writes to disk before returning; its success flag is not checked.
		editor.commit();
	}

	private static String GetPrefGeneric(Context context, String pref, String defaultvalue)
	{
		SharedPreferences settings = context.getSharedPreferences("selsavan_pref",0);
		return settings.getString(pref, defaultvalue);
	}
	private static void SetPrefGeneric(Context context, String pref, String value)
	{
		SharedPreferences settings = context.getSharedPreferences("selsavan_pref",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, value);
		editor.commit();
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean GetAutoConnect(Context context)
	{
		return GetPrefGeneric(context, "autoconnect", true);
	}
	public static void SetAutoConnect(Context context, boolean value)
	{
		SetPrefGeneric(context, "autoconnect", value);
	}
	
	
	public static boolean GetRemoveAutoConnectProfil(Context context)
	{
		return GetPrefGeneric(context, "removeprofilautoconnect", false);
	}
	public static void SetRemoveAutoConnectProfil(Context context, boolean value)
	{
		SetPrefGeneric(context, "removeprofilautoconnect", value);
	}
	
	/**
	 * Returns "" when nothing is stored, as do the login and logoff URL getters.
	 */
	public static String GetPasswordWispr(Context context)
	{
		return GetPrefGeneric(context, "password_wispr", "");
	}
	public static void SetPasswordWispr(Context context, String value)
	{
		SetPrefGeneric(context, "password_wispr", value);
	}

	public static String GetLoginWispr(Context context)
	{
		return GetPrefGeneric(context, "login_wispr", "");
	}
	public static void SetLoginWispr(Context context, String value)
	{
		SetPrefGeneric(context, "login_wispr", value);
	}
	
	/**
	 * The empty default lets StartLogoff treat a missing value the same as an empty field.
	 */
	public static String GetLastLogoffURL(Context context)
	{
		return GetPrefGeneric(context, "logoffurl_wispr", "");
	}
	public static void SetLastLogoffURL(Context context, String value)
	{
		SetPrefGeneric(context, "logoffurl_wispr", value);
	}
	
	
}
