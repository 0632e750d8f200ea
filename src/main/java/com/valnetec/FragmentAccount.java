/*
 * Shows the signed-in account screen: hotspot connection status with connect, disconnect and
 * browser controls, plus account details fetched in the background and cached. A receiver
 * registered in onStart and removed in onStop stores each service state in mLastWisprStatus and
 * calls refreshView. refreshView rebuilds every visible widget from that status, the Wi-Fi radio
 * state and the static account cache. Account fetches go through startAccountSync, which launches
 * AccountInfoTask only when the cache is empty or older than ten minutes. The task's callbacks
 * also call refreshView, so the progress spinner follows it. Click handlers forward actions to the
 * hosting activity and its wifi service.
 */
package com.valnetec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnetec.utils.LogHelper;
import com.valnetec.wifi.InwiAccountHelper;
import com.valnetec.wifi.WifiHelper;
import com.selsavan.libreporting.ReportingManager;
import com.selsavan.libwispr.MainWifiService;
import com.selsavan.libwispr.WifiPreferences;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

public class FragmentAccount extends Fragment {

	// HOTSPOT MANAGER
	WifiIntent m_broadcastreceiver = null;

	/**
	 * Receives both the platform Wi-Fi state broadcasts and the service refresh event; only the
	 * service event carries a state, while the platform ones just trigger a redraw.
	 */
	public class WifiIntent extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Other filtered actions fall through to refreshView with the previous status kept.
			if (intent.getAction().equals(
					MainWifiService.INTENT_EVENT_WIFI_REFRESH)) {
				// A missing extra reads as the unknown state, which refreshView renders as
				// disconnected.
				mLastWisprStatus = intent.getIntExtra(MainWifiService.INTENT_VALUE_STATE, MainWifiService.ServiceAuthentificationUnknown);
				if (mLastWisprStatus == MainWifiService.ServiceAuthentificationSuccess) {
					// Account data becomes reachable after a successful login, so a fetch is tried
					// here; the ten-minute cache check in startAccountSync still applies.
					startAccountSync();
					ReportingManager.getInstance(context).AddGlobalLog("WIFI_AUTHENTIFICATION_SUCCESS", 1, true);
				}
				else if (mLastWisprStatus == MainWifiService.ServiceAuthentificationFailed) {
					ReportingManager.getInstance(context).AddGlobalLog("WIFI_AUTHENTIFICATION_FAILED", 1, true);
				}
			}

			refreshView();
		}
	}

	// VARS UI
	View m_rootView = null;

	// VARS ASYNCTASK
	private static InwiAccountHelper.InwiAccount mInwiAccount = null;
	/**
	 * Static, so the fetched account and its timestamp outlive a single fragment instance and are
	 * shared with any later one; zero means never fetched.
	 */
	private static long mInwiAccountCacheTime = 0;

	/**
	 * Runs the account fetch off the UI thread; mAccountinfoTask is non-null while it runs, and
	 * refreshView uses that to show the loading spinner.
	 */
	public class AccountInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// startAccountSync assigns mAccountinfoTask before execute, so this redraw already
			// sees the task and shows progress.
			refreshView();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before the redraw so refreshView picks the information or error panel
			// instead of the spinner.
			mAccountinfoTask = null;
			refreshView();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The fragment may have been detached while the task was queued; then nothing is
			// fetched.
			Activity activity = FragmentAccount.this.getActivity();
			if (activity != null) {
				InwiAccountHelper.InwiAccount inwiAccount = InwiAccountHelper
						.ParseInwiAccount(activity);
				// A failed parse keeps the previous account and its old timestamp, so the next
				// sync attempt fetches again.
				if (inwiAccount != null) {
					mInwiAccount = inwiAccount;
					mInwiAccountCacheTime = Calendar.getInstance()
							.getTimeInMillis();
				}
			}

			return null;
		}
	}

	/**
	 * Set only by startAccountSync and cleared in onPostExecute.
	 */
	AccountInfoTask mAccountinfoTask = null;

	/**
	 * Maps the service's last reply text to a localized status message by case-insensitive
	 * comparison; anything unrecognized, including the empty string used when no service is bound,
	 * falls back to the generic failure text.
	 */
	private String convertMessageLog(String wisprMessage) {
		String message;

		if (wisprMessage.equalsIgnoreCase("user not found")) {
			message = getString(R.string.wifi_status_usernotfound);
		} else if (wisprMessage
				.equalsIgnoreCase("invalid username or password")) {
			message = getString(R.string.wifi_status_invalidpassword);
		} else if (wisprMessage.equalsIgnoreCase("user is locked out")) {
			message = getString(R.string.wifi_status_accountblocked);
		} else if (wisprMessage.equalsIgnoreCase("your user expired")) {
			message = getString(R.string.wifi_status_expired);
		} else if (wisprMessage.equalsIgnoreCase("your user has expired")) {
			message = getString(R.string.wifi_status_expired);
		} else if (wisprMessage
				.equalsIgnoreCase("you rechead maximal concurrent sessions")) {
			// Two phrasings of the concurrent-session reply map to the same message, and a third
			// variant is matched by substring after lowercasing.
			message = getString(R.string.wifi_status_simultaneous);
		} else if (wisprMessage
				.equalsIgnoreCase("you reached maximal concurrent sessions")) {
			message = getString(R.string.wifi_status_simultaneous);
		} else if (wisprMessage.toLowerCase().contains(
				"no more sessions are allowed for user")) {
			message = getString(R.string.wifi_status_simultaneous);
		} else {
			message = getString(R.string.wifi_status_failed);
		}
		return message;
	}

	// VARS PREFS
	int mLastWisprStatus = MainWifiService.ServiceAuthentificationUnknown;

	// EVENTS
	private CompoundButton.OnCheckedChangeListener mSwitchAutoConnectClick = new CompoundButton.OnCheckedChangeListener() {

		// Stores the new auto-connect choice, asks a bound service to scan again, and redraws so
		// the manual connect row hides or shows to match.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				ActivityMain activity = (ActivityMain) FragmentAccount.this
						.getActivity();
				if (activity != null) {
					WifiPreferences.SetAutoConnect(activity, isChecked);
					// The service is null until bound, and the scan is skipped then.
					if (activity.getWifiService() != null)
						activity.getWifiService().StartScan();
					FragmentAccount.this.refreshView();
				}
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mBrowserClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Opens a fixed web page in whichever app handles ACTION_VIEW; if none does, the
				// exception is ignored.
				String url = "http://www.google.com";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				FragmentAccount.this.startActivity(i);
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mConnectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) FragmentAccount.this
						.getActivity();
				// Any failure, such as no bound service, is swallowed by the catch, so the click
				// does nothing.
				activity.getWifiService().ConnectIfAvailable();
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mDisconnectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) FragmentAccount.this
						.getActivity();
				activity.getWifiService().StartLogOff();
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mReloadFreeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) getActivity();
				activity.DisplayMyAccountReloadFreeWebView();
				ReportingManager.getInstance(activity).AddGlobalLog(
						"CLICK_RELOAD_FREE", 1, true);
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mReloadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) getActivity();
				activity.DisplayMyAccountReloadCreditWebView();
				ReportingManager.getInstance(activity).AddGlobalLog(
						"CLICK_RELOAD", 1, true);
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mMapClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) getActivity();
				Intent intent = new Intent(activity, ActivityMap.class);
				FragmentAccount.this.startActivity(intent);
				ReportingManager.getInstance(activity).AddGlobalLog(
						"CLICK_CARTE_HS", 1, true);
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mDisconnectedClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Full sign-out: drops the shared account cache, wipes stored credentials and
				// error state, logs the service off and switches to the login screen.
				mInwiAccount = null;
				mInwiAccountCacheTime = 0;

				ActivityMain activity = (ActivityMain) getActivity();
				Preferences.SetLastWisprError(activity, "");
				Preferences.SetIsFailedPassword(activity, false);
				Preferences.SetLogin(activity, "");
				Preferences.SetPassword(activity, "");

				activity.getWifiService().StartLogOff();
				activity.DisplayLogin();
				ReportingManager.getInstance(activity).AddGlobalLog(
						"CLICK_DISCONNECT", 1, true);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Tap counter and last tap time for the hidden log-export gesture on the logo.
	 */
	int nbClick = 0;
	long lastClick = 0;
	private View.OnClickListener mLoggerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Long time = System.currentTimeMillis();
				// Gap since the previous tap; lastClick starts at zero, so the first tap always
				// has a huge gap and resets the count.
				Long dif = time - lastClick;
				lastClick = time;
				// Any pause over 300 ms restarts the sequence. Example: taps at 0, 200 and 700 ms
				// give gaps of 200 and 500, so the count goes 1, 2 and then back to 1.
				if(dif > 300)
				{
				 nbClick = 0;
				}
				nbClick++;
				// Fires exactly on the seventh quick tap; further quick taps go to 8, 9 and so on
				// without firing again until a pause resets the count.
				if(nbClick == 7){
					String strFileName = LogHelper.saveAllLogs(false);
					File file = new File(strFileName);

					// The media scan broadcast makes the saved log file visible to other apps
					// before it is attached.
					FragmentAccount.this.getActivity().sendBroadcast(
							new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(file)));

					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setData(Uri.parse("mailto:"));

					emailIntent.setType("text/html");
					DateFormat dateFormat = DateFormat.getInstance();

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] {});
					emailIntent.putExtra(
							android.content.Intent.EXTRA_BCC,
							new String[] {});

					// The subject carries the current date and time in the default locale format;
					// recipient lists stay empty for the user to fill.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Inwi logs: "
									+ dateFormat.format(Calendar.getInstance()
											.getTime()));

					// The saved log file is attached as the stream, and the chooser lets the user
					// pick the mail app.
					emailIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(file));
					FragmentAccount.this.getActivity().startActivity(
							Intent.createChooser(emailIntent, "Send Email"));
				}
			} catch (Exception e) {
			}
		}// onClick
	};

	/**
	 * Order matters: the receiver object is created, the current service status is read, the
	 * receiver is registered, and the account sync runs last so the task's first redraw sees the
	 * current status.
	 */
	@Override
	public void onStart() {
		super.onStart();

		ActivityMain activity = (ActivityMain) getActivity();

		// HOTSPOT MANAGER
		m_broadcastreceiver = new WifiIntent();

		// START SCAN
		try {
			// A fresh platform scan is requested; any failure is ignored because the screen works
			// without it.
			WifiManager wifiManager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.startScan();
		} catch (Exception e) {
		}

		// GET WISPR STATUS
		if (activity.getWifiService() != null) {
			// Without a bound service, the previous value stays in place; it starts out as
			// unknown.
			mLastWisprStatus = activity.getWifiService().GetServiceStatus();
		}

		// LISTEN WIFI EVENTS
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(MainWifiService.INTENT_EVENT_WIFI_REFRESH);
		activity.registerReceiver(m_broadcastreceiver, filter);

		// START ASYNCTASK
		startAccountSync();
	}

	/**
	 * Unregisters the receiver added in onStart; pairing start and stop keeps one registration at
	 * a time.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// HOTSPOT MANAGER
		getActivity().unregisterReceiver(m_broadcastreceiver);
		m_broadcastreceiver = null;
	}

	private void startAccountSync() {
		// The cutoff is now minus 600,000 ms. Example: at 1,000,000 ms the cutoff is 400,000, so a
		// cache stamped at 300,000 is refetched and one stamped at 500,000 is kept.
		long timeSync = Calendar.getInstance().getTimeInMillis() - 10 * 60000; // 10min

		// Fetches when nothing is cached yet or the cache is older than the cutoff.
		if (mInwiAccount == null || mInwiAccountCacheTime < timeSync) {
			mAccountinfoTask = new AccountInfoTask();
			mAccountinfoTask.execute();
		}
	}

	/**
	 * Rebuilds the screen from current state; it does nothing before onCreateView has inflated the
	 * layout or while the fragment is detached from an activity.
	 */
	private void refreshView() {
		if (m_rootView != null) {

			ActivityMain activity = (ActivityMain) FragmentAccount.this
					.getActivity();
			if (activity != null) {
				// No service bound yet (login shown by the loading time-out): no reply yet
				String wisprMessage = activity.getWifiService() != null ? activity.getWifiService().GetLastWisprMessageReply() : "";
				
				ImageView wifi_status_icon = (ImageView) m_rootView
						.findViewById(R.id.wifi_status_icon);
				TextView textview = (TextView) m_rootView
						.findViewById(R.id.wifi_status);

				View layout_connect_disconnect = m_rootView
						.findViewById(R.id.layout_connect_disconnect);

				View button_connect = m_rootView
						.findViewById(R.id.button_connect);
				View button_disconnect = m_rootView
						.findViewById(R.id.button_disconnect);
				View layout_browser = m_rootView
						.findViewById(R.id.layout_browser);

				// Manual connect and disconnect buttons only appear when auto-connect is off.
				if (WifiPreferences.GetAutoConnect(activity)) {
					layout_connect_disconnect.setVisibility(View.GONE);
				} else {
					layout_connect_disconnect.setVisibility(View.VISIBLE);
				}

				String ssid = WifiHelper.getConnectedSSID(activity);
				WifiManager wifi = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
				// Status checks run in priority order: a disabled radio wins over any service
				// status, then success, failure, connecting and hotspot available; every other
				// value, including unknown, shows disconnected.
				if (!wifi.isWifiEnabled()) {

					textview.setText(R.string.wifi_status_disabled);
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal_error);
					button_connect.setEnabled(false);
					button_disconnect.setEnabled(false);
					layout_browser.setVisibility(View.GONE);

				} else if (mLastWisprStatus == MainWifiService.ServiceAuthentificationSuccess) {

					// The connected SSID is appended to the label.
					textview.setText(getString(R.string.wifi_status_connected)
							+ " " + ssid);
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal_on);
					button_connect.setEnabled(false);
					button_disconnect.setEnabled(true);
					layout_browser.setVisibility(View.VISIBLE);

				} else if (mLastWisprStatus == MainWifiService.ServiceAuthentificationFailed) {

					// On failure, the text comes from the service's last reply as translated by
					// convertMessageLog.
					textview.setText(convertMessageLog(wisprMessage));
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal_error);
					button_connect.setEnabled(true);
					button_disconnect.setEnabled(false);
					layout_browser.setVisibility(View.GONE);

				} else if (mLastWisprStatus == MainWifiService.ServiceStartAuthentificationRunning) {

					textview.setText(R.string.wifi_status_connecting);
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal);
					button_connect.setEnabled(false);
					button_disconnect.setEnabled(false);
					layout_browser.setVisibility(View.GONE);

				} else if (mLastWisprStatus == MainWifiService.ServiceAuthentificationHotSpotAvailable) {

					textview.setText(R.string.wifi_status_hotspotavailable);
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal);
					button_connect.setEnabled(true);
					button_disconnect.setEnabled(false);
					layout_browser.setVisibility(View.GONE);

				} else {

					textview.setText(R.string.wifi_status_disconnected);
					wifi_status_icon.setImageResource(R.drawable.icon_ic_radiosignal);
					button_connect.setEnabled(false);
					button_disconnect.setEnabled(false);
					layout_browser.setVisibility(View.GONE);

				}

				TextView account_name = (TextView) m_rootView
						.findViewById(R.id.account_name);
				TextView account_firstname = (TextView) m_rootView
						.findViewById(R.id.account_firstname);
				TextView account_expire = (TextView) m_rootView
						.findViewById(R.id.account_expire);

				View layoutInformation = m_rootView
						.findViewById(R.id.layoutInformation);
				View layoutError = m_rootView.findViewById(R.id.layoutError);
				View progressLoading = m_rootView
						.findViewById(R.id.progressLoading);

				// Account panel priority: cached data is shown whenever present, even while
				// authentication runs or has failed; otherwise connecting or failed hides all
				// three panels, a running fetch shows the spinner, and anything else shows the
				// error panel.
				if (mInwiAccount != null) {
					layoutInformation.setVisibility(View.VISIBLE);
					progressLoading.setVisibility(View.GONE);
					layoutError.setVisibility(View.GONE);

					// Empty or null name fields hide their rows rather than showing blanks.
					if (TextUtils.isEmpty(mInwiAccount.name)) {
						m_rootView.findViewById(R.id.layout_account_name)
								.setVisibility(View.GONE);
					} else {
						m_rootView.findViewById(R.id.layout_account_name)
								.setVisibility(View.VISIBLE);
						account_name.setText(mInwiAccount.name);
					}

					if (TextUtils.isEmpty(mInwiAccount.firstname)) {
						m_rootView.findViewById(R.id.layout_account_firstname)
								.setVisibility(View.GONE);
					} else {
						m_rootView.findViewById(R.id.layout_account_firstname)
								.setVisibility(View.VISIBLE);
						account_firstname.setText(mInwiAccount.firstname);
					}

					account_expire.setText(mInwiAccount.sessionexpire);
					
				} else if (mLastWisprStatus == MainWifiService.ServiceStartAuthentificationRunning
						|| mLastWisprStatus == MainWifiService.ServiceAuthentificationFailed) {
					layoutInformation.setVisibility(View.GONE);
					progressLoading.setVisibility(View.GONE);
					layoutError.setVisibility(View.GONE);
					
				} else if (mAccountinfoTask != null) {
					layoutInformation.setVisibility(View.GONE);
					progressLoading.setVisibility(View.VISIBLE);
					layoutError.setVisibility(View.GONE);
					
				} else {
					layoutInformation.setVisibility(View.GONE);
					progressLoading.setVisibility(View.GONE);
					layoutError.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Inflates the layout, shows the stored login and wires every button; status is not drawn here
	 * but later by refreshView from the task or receiver events.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ActivityMain activity = (ActivityMain) getActivity();

		m_rootView = inflater.inflate(R.layout.fragment_activity_account,
				container, false);

		TextView textview = (TextView) m_rootView
				.findViewById(R.id.account_number);
		String login = Preferences.GetLogin(activity);
		if (TextUtils.isEmpty(login)) {
			// A fixed placeholder text stands in when no login is stored.
			textview.setText("inconnu");
		} else {
			textview.setText(login);
		}

		View button = m_rootView.findViewById(R.id.account_disconnect);
		button.setOnClickListener(mDisconnectedClick);

		View buttonMap = m_rootView.findViewById(R.id.account_map);
		buttonMap.setOnClickListener(mMapClick);

		View account_reload = m_rootView.findViewById(R.id.account_reload);
		account_reload.setOnClickListener(mReloadClick);

		View account_reloadfree = m_rootView
				.findViewById(R.id.account_reloadfree);
		account_reloadfree.setOnClickListener(mReloadFreeClick);

		
		ToggleButton toggleAutoConnect = (ToggleButton) m_rootView
				.findViewById(R.id.toggleautoConnect);
		// The stored value is set before the listener is attached, so restoring it neither writes
		// the preference back nor starts a scan.
		toggleAutoConnect.setChecked(WifiPreferences
				.GetAutoConnect(activity));
		toggleAutoConnect
				.setOnCheckedChangeListener(mSwitchAutoConnectClick);

		
		View button_connect = m_rootView.findViewById(R.id.button_connect);
		button_connect.setOnClickListener(mConnectClick);

		View button_disconnect = m_rootView
				.findViewById(R.id.button_disconnect);
		button_disconnect.setOnClickListener(mDisconnectClick);

		View button_browser = m_rootView.findViewById(R.id.button_browser);
		button_browser.setOnClickListener(mBrowserClick);
		
		View imageViewLogoInwi = m_rootView.findViewById(R.id.imageViewLogoInwi);
		// The logo hosts the hidden seven-tap log export.
		imageViewLogoInwi.setOnClickListener(mLoggerClick);
		
		return m_rootView;
	}
}
