/*
 * Hosts the app's main screen, which shows one fragment at a time in R.id.container and opens the
 * map and web page activities. onCreate shows the loading fragment, starts MainWifiService and
 * binds to it. Because binding completes later, InitView only acts once mConnection has stored the
 * service; it then shows the account or the login fragment depending on the stored credentials.
 * InitView runs both from onStart and from onServiceConnected, and onDestroy unbinds the service.
 */
package com.valnetec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selsavan.libhotspotmapv2.HotSpotMapV2;
import com.selsavan.libreporting.ReportingManager;
import com.selsavan.libwispr.MainWifiService;
import com.selsavan.libwispr.WifiPreferences;

public class ActivityMain extends ActionBarActivity {
    Fragment mLoginFragment = null;
    HotSpotMapV2 mMapFragment = null;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so callers of
     * getWifiService must expect null.
     */
    private MainWifiService mBoundService;
    /**
     * Set true only in onServiceConnected; it keeps doUnbindService from unbinding a connection
     * that was never established.
     */
    private boolean mIsBound;
    /**
     * Stays at the unknown status until InitView reads it from the bound service.
     */
    int mLastWisprStatus = MainWifiService.ServiceAuthentificationUnknown;
    String m_lastWisprMessageReply = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // getSupportActionBar can return null; the empty catch absorbs that, and the screen
            // runs without an action bar either way.
            ActionBar bar = getSupportActionBar();
            bar.hide();
        } catch (Exception ex) {
        }

        // The loading fragment fills the container while the service starts and binds; InitView
        // replaces it once the binding is delivered.
        DisplayLoading();
        StartAllService();
        doBindService();
        ReportingManager.getInstance(getApplicationContext()).Start(
                "https://reporting.example/sync.php", "REPORTING_APP_ID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start after onCreate the binding has not been delivered yet, so this call
        // does nothing and mConnection makes the choice instead; on later starts it re-chooses the
        // fragment from the current credentials.
        InitView();
    }

    protected void onDestroy() {
        // Unbinds before the superclass teardown so the connection does not outlive the activity.
        doUnbindService();
        super.onDestroy();
    }

    public void StartAllService() {
        Intent service = new Intent(this, MainWifiService.class);
        // Starting the service as well as binding to it keeps it running after doUnbindService; a
        // null ComponentName means the service was not found, and that is only logged.
        ComponentName cn = startService(service);
        if (cn != null) {
            Log.d("HotspotApp", "Start Service OK");
        } else {
            Log.d("HotspotApp", "Start Service Error");
        }
        // tells MainWifiService to remove the hotspot profile from autoconnect if required
        WifiPreferences.SetRemoveAutoConnectProfil(this, true);
    }

    public void InitView() {
        if (mBoundService != null) {
            mLastWisprStatus = mBoundService.GetServiceStatus();
            // For example, credentials marked valid lead to FragmentAccount, and anything else
            // leads to FragmentLogin.
            if (Preferences.GetIsValidCredentials(this)) {
                DisplayAccount();
            } else {
                DisplayLogin();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void DisplayMap() {
        Intent intent = new Intent(this, ActivityMap.class);
        startActivity(intent);
    }

    public void DisplayLoading() {
        ReplaceFragment(new FragmentLoading());
    }

    public void DisplayLogin() {
        ReplaceFragment(new FragmentLogin());
    }

    public void DisplayAccount() {
        ReplaceFragment(new FragmentAccount());
    }

    /**
     * Makes the container visible, then swaps in the new fragment; a failing transaction, such as
     * a commit after the state was saved, is swallowed, and the previous fragment stays.
     */
    private void ReplaceFragment(Fragment newfragment) {
        try {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, newfragment)
                    .commit();
        } catch (Exception ex) {
        }
    }

    /**
     * The registration and password pages require the Wi-Fi link and no account login, while the
     * three account pages do the opposite.
     */
    public void DisplayNewAccountWebView() {
        String title = getResources().getString(R.string.title_createnewaccount);
        DisplayWebView("http://service.hotspot.example/mobile/register.html", true, false, title);
    }

    public void DisplayForgotPasswordWebView() {
        String title = getResources().getString(R.string.title_passwordforgot);
        DisplayWebView("http://service.hotspot.example/mobile/password.html", true, false, title);
    }

    public void DisplayMyAccountWebView() {
        String title = getResources().getString(R.string.title_myaccount);
        DisplayWebView("http://account.hotspot.example/mobile/", false, true, title);
    }

    public void DisplayMyAccountReloadCreditWebView() {
        String title = getResources().getString(R.string.title_reload);
        DisplayWebView("http://account.hotspot.example/mobile/recharge.php", false, true, title);
    }

    public void DisplayMyAccountReloadFreeWebView() {
        String title = getResources().getString(R.string.title_reloadfree);
        DisplayWebView("http://account.hotspot.example/mobile/free_recharge.php", false, true, title);
    }

    /**
     * Packs the four extras that ActivityWebView.onCreate reads; the key strings must match on
     * both sides.
     */
    private void DisplayWebView(String startPage, boolean needInwiWifiLink, boolean needinwiAccountLogin, String strTitle) {
        Intent intent = new Intent(this, ActivityWebView.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", startPage);
        bundle.putString("title", strTitle);
        bundle.putBoolean("needwifi", needInwiWifiLink);
        bundle.putBoolean("needinwilogin", needinwiAccountLogin);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public MainWifiService getWifiService() {
        return mBoundService;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mBoundService = ((MainWifiService.MyBinder) service).getService();
            mIsBound = true;
            // Re-runs the fragment choice now that the service can be asked for its status.
            InitView();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the result arrives later through
     * mConnection.
     */
    void doBindService() {
        // Establish a connection with the service.
        bindService(new Intent(this,
                MainWifiService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

}
