/*
 * An Android service that, once created, builds a ConnectivityService and forwards scan,
 * authentication, log-off, status and error queries to it. Clients bind to it, receive a MyBinder,
 * and call getService() to reach this instance directly. Binding, and any call to
 * showNotification, sends the INTENT_EVENT_WIFI_REFRESH broadcast with the current status under
 * INTENT_VALUE_STATE. All forwarding methods depend on onCreate having run first, since that is
 * where m_ConnectivityService is assigned.
 */
package com.selsavan.libwispr;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class MainWifiService extends Service {

	/**
	 * Assigned in onCreate and used only by cancelNotification, which clears every notification
	 * this app has posted.
	 */
	private NotificationManager mNM;

	/* Service Status */
	public static final int ServiceAuthentificationUnknown = 0;
	/**
	 * Integer status values; refrechActivity broadcasts whatever GetServiceStatus returns.
	 */
	public static final int ServiceAuthentificationHotSpotAvailable = 1;
	public static final int ServiceAuthentificationNotSupportedSpot = 2;
	public static final int ServiceStartAuthentificationRunning = 3;
	public static final int ServiceAuthentificationSuccess = 4;
	public static final int ServiceAuthentificationFailed = 5;

	/**
	 * Null until onCreate, so calling any forwarding method before that throws a
	 * NullPointerException.
	 */
	ConnectivityService m_ConnectivityService;

	public int GetServiceStatus() {
		// Reads the ConnectivityService field directly rather than through a getter.
		return m_ConnectivityService.m_lastServiceResponse;
	}

	public int GetLastAuthentificationError() {
		return m_ConnectivityService.GetLastAuthentificationError();
	}

	public boolean GetIsAuthentificationRunning() {
		return m_ConnectivityService.GetIsAuthentificationRunning();
	}

	public String GetLastWisprMessageReply() {
		return m_ConnectivityService.GetLastWisprMessageReply();
	}

	public static final String TAG = "WisprService";

	// constant
	public static final String INTENT_EVENT_WIFI_REFRESH = "com.selsavan.wifi.refreshdetail";
	public static final String INTENT_VALUE_STATE = "state";

	public MainWifiService() {
		Log.d(TAG, "Start Wifi service ");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Must be created before the profile check, because RemoveAutoConnectProfil forwards to
		// this object.
		m_ConnectivityService = new ConnectivityService(this);
		// ActivityMain asks for the hotspot profiles to be removed from autoconnect
		if (WifiPreferences.GetRemoveAutoConnectProfil(this)) {
			RemoveAutoConnectProfil();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void StartScan() {
		m_ConnectivityService.StartScan();
	}

	public void StartAuthentification() {
		m_ConnectivityService.StartAuthentification();
	}

	public void StartLogOff() {
		m_ConnectivityService.StartLogOff();
	}

	public void ConnectIfAvailable() {
		m_ConnectivityService.ConnectIfAvailable();
	}

	public void RemoveAutoConnectProfil(){
		m_ConnectivityService.RemoveAutoConnectProfil();
	}
	
	public void cancelNotification() {
		mNM.cancelAll();
	}

	public void showNotification(int messageid) {
		// Posts nothing itself and only sends the refresh broadcast.
		refrechActivity();
	}

	public void refrechActivity() {
		Intent i = new Intent(INTENT_EVENT_WIFI_REFRESH);
		i.putExtra(INTENT_VALUE_STATE, GetServiceStatus());
		// Receivers registered for INTENT_EVENT_WIFI_REFRESH read the status from the
		// INTENT_VALUE_STATE extra.
		sendBroadcast(i);
	}

	/** Binder whom the MainWifiService returns. */
	private final IBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// Broadcasting on bind lets listeners receive the current state as soon as a client
		// connects.
		refrechActivity();
		return binder;
	}

	/**
	 * Class for handle binding the {@link MainWifiService} Service with other
	 * components
	 */
	public class MyBinder extends Binder {
		public MainWifiService getService() {
			// Returns the outer service, so in-process clients call its methods without any IPC.
			return MainWifiService.this;
		}
	}

}
