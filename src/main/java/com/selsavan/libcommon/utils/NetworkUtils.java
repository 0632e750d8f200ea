/*
 * Answers connectivity questions about SIM presence, Wi-Fi association, mobile data, roaming and
 * airplane mode, using Android system services and the settings provider, and can switch airplane
 * mode and turn Wi-Fi off. The checks build on each other: IsConnectivity combines
 * isWiFiConnected, isDataConnection and isAirPlaneMode, and isDataEnabled combines the roaming
 * setting, isDataMobileEnabled and isAirPlaneMode. No state is kept between calls, so each method
 * queries the system afresh through the given Context. Several methods catch and log failures and
 * fall back to a default result.
 */
package com.selsavan.libcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class NetworkUtils {
	/**
	 * Log tag used by setAirplaneMode, isDataMobileEnabled and isMobileNetwork; isAirPlaneMode
	 * logs under "LibCommon" instead.
	 */
	private static final String TAG = "ApnWidget";

	public static boolean isSIMCardPresent(Context context) 
	{
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than SIM_STATE_ABSENT counts as present, including unknown, PIN-locked
		// or not-ready states.
		return  (tm.getSimState()==TelephonyManager.SIM_STATE_ABSENT)?false:true;
		
	}
	
	public static Boolean IsConnectivity(Context context)
	{
        // The result is true only when Wi-Fi is not associated, the mobile network is connected
        // and airplane mode is off; e.g. a phone on Wi-Fi gets false even while mobile data is up.
        Boolean IsDataPresent = false;
		if (isWiFiConnected(context) == false) { 
		  //check if network connection are present
			if (isDataConnection(context))
			{
				//check air plain mode
				if (!isAirPlaneMode(context))
				{
					IsDataPresent = true;
				}
					
			}
								
		}
		return IsDataPresent;
	}
	
	public static boolean isWiFiConnected(Context context) 
	{
		boolean res = false;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) 
		{
			WifiInfo info = wifiManager.getConnectionInfo();			
			// Only a completed supplicant handshake counts, so scanning, associating or
			// authenticating states give false, and IP assignment is not checked.
			if (info!=null && info.getSupplicantState()==SupplicantState.COMPLETED)
			{				
				res = true;
			}
		}
		return res;	
	}
	
	public static boolean isRoaming(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isNetworkRoaming();
	}
	
	public static boolean isAirPlaneMode(Context context){
		boolean airplaneMode = false;


		// Reads the value column of the airplane_mode_on row straight from the settings provider.
		String selection = "name=?";
		String[] projection = {"value"};
		String[] selectionArgs = {"airplane_mode_on"};
		try{
			String uri = "content://settings/system";
			// From API 17 the setting lives in the global table and earlier releases keep it in
			// the system table, the same split setAirplaneMode uses when writing.
			if (Build.VERSION.SDK_INT >= 17){
				uri = "content://settings/global";
			}
			Cursor c = context.getContentResolver().query(Uri.parse(uri), projection,selection, selectionArgs, "name");
			if (c != null)
			{
				c.moveToFirst();

				// Any non-zero value means on. If the query returns no row, getInt throws, the
				// exception is logged below and false is returned.
				int value = c.getInt(0);
				if (value == 0)
				{
					airplaneMode = false;
				}	
				else
				{
					airplaneMode = true;			
				}
				c.close();
			}
			
		}
		catch(Exception ex){
			Log.e("LibCommon", "Failed check airplaine mode" + ex.toString());
		}
		
		return airplaneMode;			
	}	
	
	/**
	 * Writes the setting first, in the table isAirPlaneMode reads, then broadcasts the change. The
	 * "state" extra carries the new mode. Exceptions are logged and swallowed.
	 */
	public static void setAirplaneMode(Context context, boolean status){
		try 
		{
			// Settings store the mode as 1 for on and 0 for off, which isAirPlaneMode reads back
			// as non-zero versus zero.
			int newStatus = (status == true) ? 1: 0; 

			//update Airplane mode
			if (Build.VERSION.SDK_INT >= 17)
				Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, newStatus);
			else
				Settings.System.putInt (context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON,newStatus);          

			//Sending Intent
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", status); 
			context.sendBroadcast(intent);
			if (status == true)
			{
				Log.d(TAG, "Airplane ON");
			}
			else
			{
				Log.d(TAG, "Airplane OFF");
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception : "+e.toString());
		}

	}

	public static boolean isDataEnabled(Context context)
	{
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			if(ni != null){

				boolean isRoaming = ni.isRoaming();
				boolean roamingEnabled = false;
				try{
					// A DATA_ROAMING value above zero means data is allowed while roaming; if the
					// setting is missing, roaming stays disallowed.
					if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) > 0)
					{
						roamingEnabled = true;
					} else {
						roamingEnabled = false;
					}
				}
				catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				boolean dataEnabled = isDataMobileEnabled(context);
				// Data counts as enabled only when the mobile data switch is on, roaming is
				// inactive or allowed, and airplane mode is off; e.g. roaming with DATA_ROAMING 0
				// yields false.
				if (dataEnabled && (!isRoaming || roamingEnabled))
				{
					if (isAirPlaneMode(context)){
						status = false;
					}else {
						status = true;
					}
				}
			}
		}
		return status;
	}

	public static boolean isDataMobileEnabled(Context context){
		// Defaults to true, so when the getMobileDataEnabled method cannot be found or invoked,
		// the switch is reported as on.
		boolean dataEnabled = true;
		try{
			Object connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
			Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			dataEnabled = (Boolean)getMobileDataEnabledMethod.invoke(connectivityManager);
		}
		catch(Exception e){
			Log.d(TAG, "Exception isDataMobileEnabled : " + e.toString());
		}
		return dataEnabled;		
	}
	
	
	public static boolean isDataConnection(Context context){
		Boolean bRes = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm!= null){
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			if (ni!= null){
				// Only the mobile network is inspected, and true requires it to be fully
				// connected, not merely connecting.
				bRes = ni.isConnected();
			}
			
		}
		return bRes;		
	}

	public static void DisableWifi(Context context){
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled is called only while Wi-Fi is on, so calling this when it is already off
		// does nothing.
		if (wifiManager.isWifiEnabled()) 
		{
			wifiManager.setWifiEnabled(false);			
		}
	}
	
	
	public static void setMobileDataEnabled(Context context, boolean enabled) {
	}
	
	public static boolean isMobileNetwork(Context context){
		boolean bEnabled = false;

		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
			{
				return false;
			}
			// If no mobile NetworkInfo exists, this call throws, which is caught below and gives
			// false.
			NetworkInfo.State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			// Unlike isDataConnection, a network that is still connecting also counts as true
			// here.
			if(mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
			{
				bEnabled = true;
			}
			else
			{
				bEnabled = false;
			}
		}
		catch(Exception e){
			Log.d(TAG, "Exception isMobileNetwork : " + e.toString());
		}
		return bEnabled;
	}
	
	public static boolean IsDeviceHasWiFiAnd3G(Context context)
	{
		return true;		
	}
}
