/*
 * Watches Wi-Fi, connectivity and SIM broadcasts and drives a smart client through three steps:
 * finding a compatible hotspot, joining it and authenticating on it. The constructor loads the
 * client by scanning the APK for a SmartClientWispr subclass, registers this receiver and requests
 * a first scan. Scan results then lead to ConnectToSSID on a worker thread, and a completed
 * connection schedules the WISPr login through a delayed handler. Each step reports through
 * UpdateServiceState, which stores the state read by GetServiceStatus, arms a 30 second timeout
 * while authentication runs, and refreshes the UI and notification. m_lastReconnect,
 * m_lastFoundSSID and m_Thread are shared between the receiver, the handlers and the worker
 * threads.
 */
package com.selsavan.libwispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selsavan.libcommon.reflect.TelephonyIntentsReflect;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

public class ConnectivityService extends BroadcastReceiver
{
	/**
	 * Minimum gap in ms between a connection launched by ConnectToSSID and the next auto-connect
	 * started from scan results.
	 */
	private final static long TIMEOUT_RECONNECT = 10000;
	/**
	 * After a disconnect, auto-connect is held back only this long, by back-dating
	 * m_lastReconnect.
	 */
	private final static long TIMEOUT_RECONNECT_AFTER_DISCONNECT = 5000;
	/**
	 * Time in ms of the last connection launch, where 0 means no hold. It is reset to 0 once a
	 * network is connected.
	 */
	private long m_lastReconnect = 0;
	/**
	 * SSID of the compatible hotspot seen in the latest scan, or empty. It is also the text passed
	 * to notifications, and the connecting timeout clears it so the next scan reports the hotspot
	 * again.
	 */
	private String m_lastFoundSSID ="";
	String m_lastWisprMessageReply ="";
	/**
	 * Last SIM readiness seen; a scan is rescheduled only when this flips.
	 */
	boolean m_LastSimReady = false;
	
	MainWifiService m_Service;
	WifiManager m_WifiManager;
	TelephonyManager m_TelephonyManager;
	/**
	 * Null when getSmartClient could not find or build a client.
	 */
	SmartClientWispr m_Wispr;
	
	/**
	 * Both handlers use message what 0, so removeMessages(0) cancels a pending run before a new
	 * one is scheduled.
	 */
	private DelayedStartHandler authenticationHandler = new DelayedStartHandler(false);	
	private DelayedStartHandler scanHandler = new DelayedStartHandler(true);	

	Thread m_ConnectThread;

	/**
	 * On any message, runs either a scan or an authentication, chosen once by the constructor
	 * flag. Because it is built with the no-argument Handler constructor in a field initializer,
	 * it is bound to the looper of the thread that constructs ConnectivityService.
	 */
	public class DelayedStartHandler extends Handler {
		boolean modeScan = false;
		int tryCount = 0;

		public DelayedStartHandler(boolean mode) 
		{
			modeScan = mode;

		}

		public void resetCountTry() {
			tryCount = 0;
		}

		@Override
		public void handleMessage(Message msg) {

			if (modeScan) {
				ConnectivityService.this.StartScan();
			} 
			else 
			{
				ConnectivityService.this.StartAuthentification();
			}
		}
	}

	/**
	 * Fires 30 seconds after authentication enters the running state, unless UpdateServiceState
	 * cancels it by moving to any other state. It then marks failure, forgets the found SSID so
	 * the next scan re-reports the hotspot, and rescans.
	 */
	private Handler handlerConnectingTimeOut = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			m_lastFoundSSID="";
			UpdateServiceState(MainWifiService.ServiceAuthentificationFailed);
			StartScan();
		}
	};

	/**
	 * Shows the notification on the handler's thread, with msg.what carrying the service state, so
	 * worker threads calling UpdateServiceState never touch the notification directly.
	 */
	private Handler handlerUINotif = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			m_Wispr.showNotification(m_Service, msg.what, m_lastFoundSSID);
		}
	};


	/**
	 * Order matters here. The managers must be set before getSmartClient, since init receives
	 * them, and the client must exist before registering, because onReceive calls it on the first
	 * broadcast.
	 */
	public ConnectivityService(MainWifiService service) 
	{
		m_Service=service;
		m_WifiManager = (WifiManager) (m_Service.getSystemService(Context.WIFI_SERVICE)); 
		m_TelephonyManager = (TelephonyManager) m_Service.getSystemService(Context.TELEPHONY_SERVICE);
		
		m_Wispr=getSmartClient();

		// Register for various network intents.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(TelephonyIntentsReflect.ACTION_SIM_STATE_CHANGED());


		m_Service.registerReceiver(this, filter);


		// Requests a scan so that SCAN_RESULTS_AVAILABLE_ACTION arrives and the auto-connect path
		// runs without waiting for the system.
		StartScan();
		
	}

	/**
	 * Runs ConnectToSSID off the receiver's thread. Each call replaces m_ConnectThread with a new
	 * thread without checking the previous one; because ConnectToSSID is synchronized, overlapping
	 * runs execute one after another.
	 */
	public void StartConnectThread(String ssid)
	{
		m_ConnectThread = new Thread(new WifiConnectThread(ssid)); 
		m_ConnectThread.start();  
	}
	
	
	public class WifiConnectThread implements Runnable
	{
		String m_ssid="";
		public WifiConnectThread(String ssid)
		{
			m_ssid=ssid;
			Log.d("€","WifiConnectThread, ssid="+m_ssid);
		}

		@Override
		public void run() {
			ConnectToSSID(m_ssid);
		}
	}


	/**
	 * Last state passed to UpdateServiceState, one of the MainWifiService constants.
	 */
	int m_lastServiceResponse=MainWifiService.ServiceAuthentificationUnknown;

	public int GetServiceStatus()
	{
		return m_lastServiceResponse;
	}

	/**
	 * Result code of the last WISPr login or logoff; it is -1 while none has finished since the
	 * last start.
	 */
	int m_lastWisprResponse = -1;

	public int GetLastAuthentificationError()
	{
		return m_lastWisprResponse;
	}
	public String GetLastWisprMessageReply()
	{
		return m_lastWisprMessageReply;
	}

	/**
	 * Worker thread for the current login or logoff. StartAuthentification and StartLogOff share
	 * it, so only one of them runs at a time.
	 */
	Thread m_Thread = null;

	/**
	 * True only while that thread exists and has not finished.
	 */
	public boolean GetIsAuthentificationRunning()
	{
		if (m_Thread!=null)
			if (m_Thread.isAlive()==true)
			{
				return true;
			}
		return false;
	}


	/**
	 * Synchronized on this object, like UpdateServiceState and ConnectToSSID, so a broadcast waits
	 * while a connection attempt is being set up on another thread.
	 */
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// WIFI SCAN RESULT
		if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
		{
			Log.d("WisprService", "receive SCAN_RESULTS_AVAILABLE_ACTION");
			
			if (m_Wispr.IsReadyToConnect()==false)
			{
				Log.d("WisprService", "IsValidCredentials() = false");
			}
			else
			{			
				boolean autoconnect = WifiPreferences.GetAutoConnect(m_Service);

				// Reconnect hold: with m_lastReconnect at 100000 ms, auto-connect stays off until
				// the clock passes 110000. After a disconnect at 200000 the value becomes 195000,
				// so the hold ends at 205000, five seconds later.
				if (m_lastReconnect+TIMEOUT_RECONNECT>Calendar.getInstance().getTimeInMillis())
				{
					autoconnect=false;
				}

				// IF WIFI IS ON THEN CONNECT
				String connectedssid = getConnectedSSID();
				Log.d("€","connectedssid " + connectedssid);
				String availableSSID = getAvailableToConnectSSID();
				Log.d("€","availableSSID " + availableSSID);

				if (availableSSID!=null)
				{
					// Connects only when Wi-Fi is idle, or when the current network is one the
					// client allows leaving.
					if ((connectedssid==null)||(connectedssid.compareToIgnoreCase("")==0)||(m_Wispr.IsSSIDCanBeDisconnected(connectedssid)==true))
					{
						if (autoconnect)
						{
							Log.d("€","Starting ConnectThread ...");
							StartConnectThread(availableSSID);
						}
					}
				}
				if (availableSSID==null)
					availableSSID = "";
				// Updates state only when the found hotspot changes. Moving to hotspot-available
				// only from the unknown state keeps a scan from overwriting a running, success or
				// failed state.
				if (m_lastFoundSSID.equalsIgnoreCase(availableSSID)==false)
				{
					m_lastFoundSSID=availableSSID;
					if ((m_lastServiceResponse==MainWifiService.ServiceAuthentificationUnknown)&&(m_lastFoundSSID.compareToIgnoreCase("")!=0) )
					{
						UpdateServiceState(MainWifiService.ServiceAuthentificationHotSpotAvailable);
					}
				}


			}
		}
		else if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) 
		{
			Log.d("WisprService", "receive WIFI_STATE_CHANGED_ACTION");
		} 
		else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) 
		{
			Log.d("WisprService", "receive NETWORK_STATE_CHANGED_ACTION");
			NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (network.isConnected()) 
			{
				
				// Clearing the hold lets the next scan auto-connect at once after this link drops.
				m_lastReconnect = 0;

				String wifissid=getConnectedSSID();

				Log.d("WisprService", "Connectivity NETWORK_STATE_CHANGED "+wifissid+" Connected");
				
				// IS Wispr
				if (m_Wispr.IsCompatibleToConnectWispr(wifissid))
				{
					m_lastWisprMessageReply="";
					// For WISPr hotspots the login is deferred by 500 ms. Removing any pending
					// message first collapses repeated connected broadcasts into one run.
					authenticationHandler.resetCountTry();
					authenticationHandler.removeMessages(0);
					authenticationHandler.sendEmptyMessageDelayed(0, 500);
				}
				// EAP enterprise networks authenticate during association, so being connected
				// counts as success.
				if (m_Wispr.IsCompatibleToConnectEAPEntreprise(wifissid)==true)
				{
					UpdateServiceState(MainWifiService.ServiceAuthentificationSuccess);
				}

			} 
			else 
			{
				// A disconnect while authentication runs is ignored here; the 30 second timeout
				// handles it instead.
				if (m_lastServiceResponse!=MainWifiService.ServiceStartAuthentificationRunning)
				{
					// RECONNECT TRICK
					// If the last reconnect is older than the timeout, delay the next
					// auto reconnect until TIMEOUT_RECONNECT_AFTER_DISCONNECT after now
					if ((m_lastReconnect+TIMEOUT_RECONNECT)<Calendar.getInstance().getTimeInMillis())
					{
						// Back-dates the last reconnect so that m_lastReconnect +
						// TIMEOUT_RECONNECT equals now + 5000 ms. This is done only when no hold
						// is active, so a fresh connection launch keeps its full 10 s hold.
						m_lastReconnect = Calendar.getInstance().getTimeInMillis()-TIMEOUT_RECONNECT+TIMEOUT_RECONNECT_AFTER_DISCONNECT;
					}
					
					Log.d("WisprService", "Connectivity NETWORK_STATE_CHANGED Disconnected");
					// UpdateServiceState turns this into hotspot-available if a compatible SSID is
					// still in the scan results.
					UpdateServiceState(MainWifiService.ServiceAuthentificationUnknown);

					m_Service.refrechActivity();
					m_Service.cancelNotification();
				}
			}

		}
		else if (intent.getAction().equals(TelephonyIntentsReflect.ACTION_SIM_STATE_CHANGED())) 
		{
			Log.d("WisprService", "----------------------------------------------------------");
			Log.d("WisprService", "WIFI Sim state change ss:"+intent.getStringExtra("ss"));
			boolean simReady = false;
			// The "ss" extra carries the SIM state name, and READY or LOADED count as ready.
			// Without that extra, TelephonyManager's SIM state is read instead.
			if (intent.hasExtra("ss"))
			{
				Log.d("WisprService", "Sim state change ss:"+intent.getStringExtra("ss"));
				if ((intent.getStringExtra("ss").equalsIgnoreCase("READY")==true))
				{
					simReady=true;
				}
				else if ((intent.getStringExtra("ss").equalsIgnoreCase("LOADED")==true))
				{
					simReady=true;
				}
			}
			else
			{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Log.d("WisprService", "Sim state change SimState : " + tm.getSimState());
				if (tm.getSimState()==TelephonyManager.SIM_STATE_READY)
					simReady=true;
			}

			// A change in either direction schedules a scan 500 ms later, and the scan-result path
			// then re-checks the hotspots.
			if (m_LastSimReady!=simReady)
			{
				m_LastSimReady=simReady;
				scanHandler.resetCountTry();
				scanHandler.removeMessages(0);
				scanHandler.sendEmptyMessageDelayed(0, 500);
			}

			
		}
		
	}

	
		/**
		 * Returns the last compatible SSID in scan-result order, not the first or the strongest.
		 * It returns null when the results are null, the call throws, or nothing matches.
		 */
		private String getAvailableToConnectSSID() 
		{
			String availableSSID = null;

			List<ScanResult> list;
			try {
				list = m_WifiManager.getScanResults();
				if (list == null) {
					Log.d("WisprService", "Scan result is empty");
					return availableSSID;
				}
			} catch (Exception e) 
			{
				Log.d("WisprService", "getScanResults Failied : " +  e.toString());
				return availableSSID;
			}

			for (ScanResult result : list) {

				if (result != null) {
					if (m_Wispr.IsCompatibleToConnect(result.SSID)==true)
					{
						availableSSID = result.SSID;
					}
				}
			}
			return availableSSID;
		}

		/**
		 * getSSID may wrap the name in double quotes, so the quotes are stripped to compare with
		 * the client's bare SSIDs. "0x" and UNKNOWN_SSID mean not associated and become null, as
		 * does any exception.
		 */
		private String getConnectedSSID() 
		{
			String connectedssid = null;
			WifiInfo info;
			try {
				info = m_WifiManager.getConnectionInfo();
				if (info != null) 
				{
					if(info.getSSID() != null)
					{
						connectedssid = info.getSSID();
						Log.d("€","info.getSSID(): " + connectedssid);
						connectedssid = connectedssid.replace("\"", "");
						// "<unknown ssid>" when not connected
						if(connectedssid.equals("0x") || connectedssid.equals(WifiManager.UNKNOWN_SSID))
							connectedssid = null;
					}
				}
			} catch (Exception e) 
			{
				Log.e("WisprService", "getConnectedSSID failed : " + e.toString());
				connectedssid = null;
			}
			return connectedssid;
		}

		/**
		 * The running state arms the 30 s timeout, and every other state cancels it. Unknown is
		 * promoted to hotspot-available when the latest scan holds a compatible SSID. The stored
		 * state then drives the activity refresh and a notification posted through handlerUINotif.
		 */
		private synchronized void UpdateServiceState(int serviceState) 
		{

			if (serviceState == MainWifiService.ServiceStartAuthentificationRunning) 
			{
				handlerConnectingTimeOut.removeMessages(0);
				handlerConnectingTimeOut.sendEmptyMessageDelayed(0, 30000);
			}
			else
			{
				handlerConnectingTimeOut.removeMessages(0);
				if (serviceState==MainWifiService.ServiceAuthentificationUnknown)
				{
					String availableSSID = getAvailableToConnectSSID();
					if ((availableSSID!=null))
					{
						serviceState=MainWifiService.ServiceAuthentificationHotSpotAvailable;
					}
						
				}
			}
			
			m_lastServiceResponse = serviceState;

			m_Service.refrechActivity();
			handlerUINotif.sendEmptyMessage(m_lastServiceResponse);
		}



		/**
		 * Connects on the calling thread rather than on a worker thread.
		 */
		public void ConnectIfAvailable() 
		{
			String ssid = getAvailableToConnectSSID();
			if (ssid != null) 
			{				
				ConnectToSSID(ssid);
			}
		}

		/**
		 * Looks for a saved profile whose SSID matches with or without quotes; if several match,
		 * the last one wins. EAP enterprise profiles are removed and rebuilt so the client's
		 * freshly generated credentials are used. A new profile is built by checking WISPr,
		 * EAP-SIM and enterprise in that order, with later matches overriding earlier ones.
		 * addNetwork returns -1 on failure, which skips the connect step.
		 */
		public synchronized void ConnectToSSID(String ssid) 
		{

			Log.d("WisprService", "Start Connection to :" + ssid + ":");


			int config_id = -1;
			List<WifiConfiguration> configurednetworks = m_WifiManager.getConfiguredNetworks();

			if (configurednetworks != null)
			{
				for(WifiConfiguration wifiConfig : configurednetworks)
				{
					boolean compareSSID = false;
					if(("\"" + ssid + "\"").compareToIgnoreCase(wifiConfig.SSID) == 0)
					{
						compareSSID = true;
					}

					boolean compareSSID2 = false;
					if(ssid.compareToIgnoreCase(wifiConfig.SSID) == 0)
					{
						compareSSID2 = true;
					}

					if((compareSSID == true || compareSSID2 == true) && wifiConfig.networkId != -1)
					{
						Log.d("WisprService", "Connectivity Wifi Profil already exist, use it");
						config_id = wifiConfig.networkId;
					}
				}
			}


			// delete invalid profil
			if (m_Wispr.IsCompatibleToConnectEAPEntreprise(ssid)==true)
			{
				if (config_id!=-1)
				{
					m_WifiManager.enableNetwork(config_id, false);
					m_WifiManager.removeNetwork(config_id);

					config_id=-1;				
				}
			}

			// le profil SSID n'existe pas, cree un nouvelle profil
			if(config_id == -1)
			{
				WifiConfiguration netConfig = null;

				if (m_Wispr.IsCompatibleToConnectWispr(ssid)==true)
				{
					netConfig = ConfigureWispr(ssid);
				}
				if (m_Wispr.IsCompatibleToConnectEAPSIM(ssid)==true)
				{
					netConfig = ConfigureEAPSim(ssid);
				}
				if (m_Wispr.IsCompatibleToConnectEAPEntreprise(ssid)==true)
				{
					netConfig = ConfigureEAPPeap(ssid,m_Wispr.GenerateEapEntrepriseCredentials());
				}

				if (netConfig!=null)
					config_id  = m_WifiManager.addNetwork(netConfig);
				
			}

			if(config_id!=-1)
			{
				
				// Entering the running state before enableNetwork arms the timeout. Passing true
				// to enableNetwork disables the other networks, so the device joins this one.
				UpdateServiceState(MainWifiService.ServiceStartAuthentificationRunning);
				Log.d("WisprService", "Connectivity Launch reconnect");
				m_WifiManager.enableNetwork(config_id, true);
				
				// Starts the 10 s hold against further scan-triggered attempts.
				m_lastReconnect = Calendar.getInstance().getTimeInMillis();
			}
		}



		// The profile of a WISPr hotspot: "ruckus" is WPA2, the others are open
		static public WifiConfiguration ConfigureWispr(String ssid)
		{
			if (ssid.equalsIgnoreCase("ruckus"))
			{
				return ConfigureWPA2(ssid,"YOUR_WIFI_PASSWORD");
			}
			else
			{
				return ConfigureOpen(ssid);
			}
		}

		/**
		 * Quoting the SSID marks it as a text name rather than hex, and KeyMgmt.NONE with no keys
		 * makes the profile an open network.
		 */
		static public WifiConfiguration ConfigureOpen(String ssid)
		{
			Log.d("WisprService", "Connectivity Create new Acme hotspot profil");
			WifiConfiguration netConfig = new WifiConfiguration();
			// for open hotspot :
			netConfig.SSID = "\"" + ssid + "\"";
			netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			return netConfig;
		}
		/**
		 * Allowing both the WPA and RSN protocols with PSK lets the profile join WPA or WPA2
		 * access points. hiddenSSID makes the device probe for the network by name.
		 */
		static public WifiConfiguration ConfigureWPA2(String ssid,String password)
		{
			Log.d("WisprService", "Connectivity Create new Acme hotspot profil");
			WifiConfiguration netConfig = new WifiConfiguration();
			netConfig.SSID = "\"" + ssid + "\"";
			netConfig.preSharedKey = "\""+password+"\"";
			netConfig.hiddenSSID = true;
			netConfig.status = WifiConfiguration.Status.ENABLED;	
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);			
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);	
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			return netConfig;
		}
		
		/**
		 * On older platforms WifiConfiguration exposed EAP settings as public EnterpriseField
		 * members with a setValue method. This builds an 802.1X/WPA-EAP profile and sets its eap
		 * field to "SIM" through reflection. It returns null when the class, the eap field or
		 * setValue is absent; a failing invoke is logged and the profile is still returned.
		 */
		static public WifiConfiguration ConfigureEAPSim(String ssid)
		{
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			
			config.priority=40;
			config.hiddenSSID=false;
			
			
			config.allowedAuthAlgorithms.clear();
			config.allowedKeyManagement.clear();
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			
			config.allowedGroupCiphers.clear();			
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);			
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);	
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			config.allowedPairwiseCiphers.clear();
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			
			config.allowedProtocols.clear();
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			
			// To use reflection, list all the classes of the wifiConfiguration 
			// Search for the enterprise field, loop to read the results	
			Class<?> EapClass = null;
			for (Class<?> c : WifiConfiguration.class.getClasses()) {
				if (c.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
					EapClass=c;
					break;
				}		            
			}
			if (EapClass!=null)
			{
				Field EapField=null;
				for (Field f : WifiConfiguration.class.getFields()) {
					if (f.getName().equals("eap")) {
						EapField=f;		    			
						break;		    			
					}
				}

				if (EapField==null)
				{
					Log.d("WisprService", "EAPSIM - Can't Find eap EnterpriseField");
					return null;
				}
				
				Method setValue = null;
				for (Method m : EapClass.getMethods()) {
					if (m.getName().trim().equals("setValue")) {
						setValue=m;
						break;
					}		            
				}	

				if (setValue==null)
				{
					Log.d("WisprService", "EAPSIM - Can't Find setValue EnterpriseField");
					return null;
				}
				
				try 
				{
					// EapField.get(config) yields the EnterpriseField instance held by this
					// configuration, and setValue writes into that instance.
					setValue.invoke(EapField.get(config), "SIM");
				} catch (Exception e) 
				{
					Log.d("WisprService", "EAPSIM - Error during invoke setValue");  
				}
				return config;
			}
			else
			{
				Log.d("WisprService", "EAPSIM - Can't Find EnterpriseField");
			}
			return null;
		}
		
		/**
		 * Builds a TTLS enterprise profile with the client's user name and password. Below API 18
		 * the settings go through the reflective EnterpriseField members, with empty strings for
		 * phase2, anonymous identity and the certificates. From API 18 on, WifiEnterpriseConfig is
		 * used with MSCHAPV2 as phase 2. Null is returned only when the EnterpriseField class is
		 * absent.
		 */
		static public WifiConfiguration ConfigureEAPPeap(String ssid,SmartClientWispr.CredentialsWispr loginpassword)
		{
			// Create the WifiConfiguration object
			final WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			// Put the priority
			config.priority = 40;
			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.ENABLED;			
			config.allowedKeyManagement.clear();
			// put the encrytion to EAP and WPA/WPA 2
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			
			if (Build.VERSION.SDK_INT< 18)
			{
				// To use reflection, list all the classes of the wifiConfiguration 
				// Search for the enterprise field, loop to read the results	
				Class<?> EapClass = null;
				for (Class<?> c : WifiConfiguration.class.getClasses())
				{
					if (c.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
						EapClass=c;
						break;
					}		            
				}

				if (EapClass==null)
				{
					Log.d("WisprService", "EAPSIM - Can't Find EnterpriseField");
					return null;
				}
				setEnterpriseFieldValue(config, EapClass, "eap", "TTLS");
				setEnterpriseFieldValue(config, EapClass, "phase2", "");
				setEnterpriseFieldValue(config, EapClass, "anonymous_identity", "");
				setEnterpriseFieldValue(config, EapClass, "ca_cert", "");
				setEnterpriseFieldValue(config, EapClass, "private_key", "");
				setEnterpriseFieldValue(config, EapClass, "client_cert", "");
				setEnterpriseFieldValue(config, EapClass, "identity", loginpassword.strUserName);
				setEnterpriseFieldValue(config, EapClass, "password", loginpassword.strPassword);
			}
			else
			{
				WifiEnterpriseConfig entreprise = new WifiEnterpriseConfig();
				entreprise.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
				entreprise.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
				
				entreprise.setIdentity(loginpassword.strUserName);
				entreprise.setPassword(loginpassword.strPassword);		
				config.enterpriseConfig=entreprise;
			}
			return config;
		}

		/**
		 * Finds the named public field of WifiConfiguration and calls setValue on the
		 * EnterpriseField it holds. A missing field, a missing method or a reflection error is
		 * logged and leaves that setting unchanged.
		 */
		private static void setEnterpriseFieldValue(WifiConfiguration config,Class<?> eapClass,String field,String value) 
		{
			Field EapField=null;
			try
			{
				for (Field f : WifiConfiguration.class.getFields())
				{
					if (f.getName().equals(field)) {
						EapField=f;		    			
						break;		    			
					}
				}

				if (EapField==null)
				{
					Log.d("WisprService", "EAPSIM - Can't Find "+field+" EnterpriseField");
					return;
				}

				Method setValue = null;
				for (Method m : eapClass.getMethods()) {
					if (m.getName().trim().equals("setValue")) {
						setValue=m;
						break;
					}		            
				}	

				if (setValue==null)
				{
					Log.d("WisprService", "EAPSIM - Can't Find setValue EnterpriseField");
					return ;
				}

				setValue.invoke(EapField.get(config), value);
			} 
			catch (Exception e) 
			{
				Log.d("WisprService", "EAPSIM - Error during invoke setValue");  
			}
		}

		
		/**
		 * Exceptions from startScan are swallowed; the results arrive later as
		 * SCAN_RESULTS_AVAILABLE_ACTION.
		 */
		public void StartScan()
		{
			try
			{
				m_WifiManager.startScan();
			}
			catch (Exception e2)
			{
			}
		}

		/**
		 * Removes every saved profile whose SSID, with surrounding quotes stripped, the client
		 * considers compatible. For example, "\"Hotspot\"" is checked as Hotspot, while a
		 * two-character value is checked as it stands.
		 */
		public void RemoveAutoConnectProfil() 
		{
			List<WifiConfiguration> configurednetworks = m_WifiManager.getConfiguredNetworks();
			if (configurednetworks!=null)
			{
				for(WifiConfiguration wifiConfig : configurednetworks)
				{
					String ssid = wifiConfig.SSID;
					if (ssid.length()>2)
					{
						if ((ssid.startsWith("\""))&&(ssid.endsWith("\"")))
						{
							ssid = ssid.substring(1, ssid.length()-1);
						}
					}
					if (m_Wispr.IsCompatibleToConnect(ssid)==true)
					{
						if(wifiConfig.networkId != -1)
						{
							Log.d("WisprService", "Connectivity Wifi Profil already exist, use it");
	
							m_WifiManager.enableNetwork(wifiConfig.networkId, false);
							m_WifiManager.removeNetwork(wifiConfig.networkId);						
						}
					}
				}
			}
		}

		/**
		 * Sets the last result to -1 before starting, so GetLastAuthentificationError reads -1
		 * until the login finishes. A call made while a login or logoff is running is ignored.
		 */
		public void StartAuthentification() 
		{
			if ((m_Thread!=null)&&(m_Thread.isAlive()==true))
			{
				Log.d("WisprService", "Connectivity StartAuthentification, Already running");
			}
			else
			{
				Log.d("WisprService", "Connectivity StartAuthentification");

				m_lastWisprResponse = -1;
				m_Thread = new Thread(authentification_Thread); 

				m_Thread.start();  
			}
		}

		/**
		 * Uses the same guard as StartAuthentification and shares m_Thread with it.
		 */
		public void StartLogOff() 
		{

			if ((m_Thread!=null)&&(m_Thread.isAlive()==true))
			{
				Log.d("WisprService", "Connectivity StartLogOuf, Already running");
			}
			else
			{
				Log.d("WisprService", "Connectivity StartLogOuf");

				m_lastWisprResponse = -1;
				m_Thread = new Thread(logOff_Thread); 

				m_Thread.start();  
			}
		}

		/**
		 * Runs on the worker thread. With an associated SSID it enters the running state, which
		 * arms the timeout, performs the blocking WISPr login and records the reply. Success or
		 * failure then cancels the timeout through UpdateServiceState.
		 */
		private Runnable authentification_Thread = new Runnable() 
		{

			@Override
			public void run() 
			{
				WifiInfo wifiInfo = m_WifiManager.getConnectionInfo();
				if (wifiInfo != null) 
				{
					if (wifiInfo.getSSID() != null) 
					{
						UpdateServiceState(MainWifiService.ServiceStartAuthentificationRunning);
						m_lastWisprResponse = m_Wispr.StartAuthentification("no", "no",
								("http://utils.portal.example/connectivity.html"));
						m_lastWisprMessageReply=m_Wispr.getWisprMessageReply();
						
						if (m_lastWisprResponse == SmartClientWispr.ErrorSuccess) 
						{
							UpdateServiceState(MainWifiService.ServiceAuthentificationSuccess);
							
						} 
						else 
						{
							UpdateServiceState(MainWifiService.ServiceAuthentificationFailed);
						}
						
					} 
					else 
					{
						UpdateServiceState(MainWifiService.ServiceAuthentificationUnknown);
					}
				} else 
				{
					UpdateServiceState(MainWifiService.ServiceAuthentificationUnknown);
				}
			}
		};
		/**
		 * Logs off, then deletes the compatible saved profiles so the device does not rejoin them
		 * on its own, and rescans so the auto-connect path decides again.
		 */
		private Runnable logOff_Thread = new Runnable() 
		{

			@Override
			public void run() 
			{
				m_lastWisprResponse = m_Wispr.StartLogoff();
				m_lastWisprMessageReply="";

				RemoveAutoConnectProfil();
				StartScan();
			}
		};
		
		// Scans the APK's classes for the first one assignable to superClass
		public static Class<?> findSubClasses(Context context, Class<?> superClass)
		{
			// Enumerates every class name in the APK's dex and loads each one through the app's
			// class loader, skipping superClass itself. The first assignable class in dex entry
			// order wins. It returns null on an I/O failure or when nothing matches, and the
			// finally block closes any DexFile it opened.
			ApplicationInfo ai = context.getApplicationInfo();
			String apkPath = ai.sourceDir;

			DexFile dex = null;
			try {
				dex = new DexFile(apkPath);
				
				final Enumeration<String> apkClassNames = dex.entries();

				while (apkClassNames.hasMoreElements()) {
					final String className = apkClassNames.nextElement();
					if(className.equalsIgnoreCase(superClass.getName()))
						continue;

					try {
						final Class<?> discoveredClass = context.getClassLoader().loadClass(className);
						if (superClass.isAssignableFrom(discoveredClass))
						{
							return discoveredClass;
						}
						
					} catch (final ClassNotFoundException ignore) {}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				if (dex != null)
				{
					try {
						dex.close();
					}
					catch (IOException e){
						e.printStackTrace();  
					}
				}
			}
			return null;
		}
		
		/**
		 * Instantiates the discovered client through its no-argument constructor and hands it the
		 * service and managers. If no subclass is found, registeredClient is null; the resulting
		 * NullPointerException, like any instantiation or init failure, is caught and yields null.
		 */
		private SmartClientWispr getSmartClient()
		{
			
			Class<?> registeredClient = null;
			SmartClientWispr  runningClient = null;
			
			try
			{
				registeredClient = ConnectivityService.findSubClasses(m_Service, SmartClientWispr.class);
				runningClient = (SmartClientWispr) registeredClient.newInstance();
				runningClient.init(m_Service, m_WifiManager, m_TelephonyManager);
			} 
			catch (Exception e) 
			{
				Log.e("WisprClient", "Error Get SmartClient Instance");					
				runningClient = null;
			}
			
			return runningClient;
		}

}
