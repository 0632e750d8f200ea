/*
 * Opens a web page in a WebView after making sure the device is on the hotspot Wi-Fi. onCreate
 * reads the extras and starts WifiConnectTask, which sets mConnected in the background. Its
 * onPostExecute may point the recharge pages at the local host, then either loads the page or
 * shows an error when Wi-Fi was required. When mNeedlogin is set, OpenStartPage first posts the
 * stored credentials; once that page finishes, CustomWebViewClient calls startDeferedUrl, which
 * loads mUrl a second later with mNeedlogin cleared. The client also drives the progress and error
 * overlays and a 15 second load timeout.
 */
package com.valnetec;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.wifi.WifiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class ActivityWebView extends ActionBarActivity
{
	/**
	 * Kept hidden while connecting and logging in; it is only shown when a non-login page
	 * finishes.
	 */
	WebView mWebview = null;
    WifiConnectTask wifiConnectTask = null;
	/**
	 * Comes from the extras and may be rewritten to the local host in onPostExecute before it is
	 * loaded.
	 */
	String mUrl = "";
	/**
	 * Holds at most one pending deferred load and is cancelled in onDestroy.
	 */
	Timer mlongTimer = null;
	boolean mNeedWifi = false;
	boolean mNeedlogin = false;
    boolean mNeedDisconnect = false;
	/**
	 * Set after the registration page finishes so that the next link navigation is swallowed once.
	 */
	boolean mBlockRedirect = false;
	/**
	 * Written on the task's background thread and read in onPostExecute and OpenStartPage.
	 */
	boolean mConnected = false;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex)
        {}

        Button btnClose = (Button) findViewById(R.id.webview_error_close);
        btnClose.setOnClickListener(mCloseClick);

        Button btnBottomClose = (Button) findViewById(R.id.webview_bottom_close);
        btnBottomClose.setOnClickListener(mCloseClick);

		mWebview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new CustomWebViewClient());

        // Assumes the activity was started through ActivityMain.DisplayWebView, which always puts
        // the url, title and two flags.
        Bundle extraBundle = getIntent().getExtras();
        String strTitle = extraBundle.getString("title");
        if (strTitle != null && !TextUtils.isEmpty(strTitle))
            getSupportActionBar().setTitle(strTitle);

        // getBoolean yields false for a missing key, so both requirements are off by default.
        mNeedWifi = extraBundle.getBoolean("needwifi");
        mNeedlogin = extraBundle.getBoolean("needinwilogin");
        mNeedDisconnect = false;
        mUrl = extraBundle.getString("url");

        mBlockRedirect = false;
        // Nothing loads until the task finishes, since onPostExecute decides which page to open.
        wifiConnectTask = new WifiConnectTask();
        wifiConnectTask.execute();
	}

    private View.OnClickListener mCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ActivityWebView.this.finish();
            } catch (Exception ex) {
            }
        }
    };


    private void OpenStartPage()
    {
        if (mNeedlogin)
        {
            // Already connected on the local hotspot network: use the local host
            String postUrl = "https://account.hotspot.example/mobile/index.php";
            // Once connected to the hotspot, the login is posted to the local host instead of the
            // public one.
            if (mConnected)
                postUrl = "https://local.hotspot.example/mobile/index.php";

            // Values are encoded so that a password such as "a&b" is sent as "a%26b" and cannot
            // add fields.
            String postData = "uname=" + urlEncode(Preferences.GetLogin(this)) + "&upass=" + urlEncode(Preferences.GetPassword(this)) + "&send=1";
            mWebview.postUrl(postUrl, EncodingUtils.getBytes(postData, "BASE64"));
        }else
        {
            mWebview.loadUrl(mUrl);
        }

    }

    // Form-encodes a value so that characters like '&' or '=' cannot break the post data
    private static String urlEncode(String value)
    {
        // String.valueOf turns a null credential into the text "null" instead of throwing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this fallback returns the raw text only in theory.
            return text;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps a deferred load from touching the WebView after destruction.
        super.onDestroy();
        if (mlongTimer != null){
            mlongTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * An id of 0 selects the generic network error text; the text is set even when the view is
     * hidden.
     */
    public void showError(boolean show, int iResourceText) {
        if (iResourceText == 0)
            iResourceText = R.string.error_network_webview;
        View viewError = findViewById(R.id.webview_error);
        viewError.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView textview = (TextView) findViewById(R.id.webview_error_message);
        textview.setText(iResourceText);
    }

    public void showProgress(boolean show, int iResourceText) {
        // Only a positive id changes the message, so passing 0 keeps the previous text.
        if (iResourceText > 0) {
            TextView textview = (TextView) findViewById(R.id.webview_loading_message);
            textview.setText(iResourceText);
        }
        View viewProgress = findViewById(R.id.webview_loading);
        viewProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Cancelling the previous timer means that several login page finishes in a row leave only one
     * load, which runs 1000 ms after the last one.
     */
    private synchronized void startDeferedUrl()
    {
        try
        {
            if (mlongTimer != null)
                mlongTimer.cancel();
            mlongTimer = new Timer();
            // A TimerTask runs once: each call schedules a new one
            mlongTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerTask.run();
                }
            }, 1000);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Never scheduled itself, only run from the per-call Timer task; it moves to the UI thread
     * because the WebView must be used there, and clearing mNeedlogin makes the next
     * onPageFinished show the page instead of deferring again.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNeedlogin = false;
                    mWebview.loadUrl(mUrl);
                }
            });
        }
    };

    public class WifiConnectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Hides the page and shows the network message until a page has finished loading.
            ActivityWebView.this.mWebview.setVisibility(View.GONE);
            ActivityWebView.this.showProgress(true, R.string.loading_network);
        }

        protected void onPostExecute(Void result) {
            // Only when connected, a mUrl containing the public free recharge address is replaced
            // by the local host page; for example, the address from
            // DisplayMyAccountReloadFreeWebView becomes the local free_recharge.php.
            if (ActivityWebView.this.mConnected) {
                if (ActivityWebView.this.mUrl
                        .contains("http://account.hotspot.example/mobile/free_recharge.php")) {
                    ActivityWebView.this.mUrl = "http://local.hotspot.example/mobile/free_recharge.php";
                }
            }

            if (ActivityWebView.this.mConnected) {
                if (ActivityWebView.this.mUrl
                        .contains("http://account.hotspot.example/mobile/recharge.php")) {
                    ActivityWebView.this.mUrl = "http://local.hotspot.example/mobile/recharge.php";
                }
            }

            // Only the case of Wi-Fi required but no connection ends in the Wi-Fi error; every
            // other case opens the start page.
            if (ActivityWebView.this.mNeedWifi) {
                if (ActivityWebView.this.mConnected) {
                    ActivityWebView.this.OpenStartPage();
                } else {
                    ActivityWebView.this.showProgress(false, 0);
                    ActivityWebView.this.showError(true, R.string.error_network_wifi_webview);
                }
            } else {
                ActivityWebView.this.OpenStartPage();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An existing connection is reused; mNeedDisconnect is set only when this task
            // established the connection itself.
            if (WifiHelper.CheckIfAlreadyConnected(ActivityWebView.this)) {
                ActivityWebView.this.mConnected = true;
            } else {
                ActivityWebView.this.mConnected = WifiHelper.ConnectInwiHotspot(ActivityWebView.this);
                if (ActivityWebView.this.mConnected)
                    ActivityWebView.this.mNeedDisconnect = true;
            }
            return null;
        }
    }

	public class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Delay in milliseconds after a page start before the load is stopped.
		 */
		private long TIMEOUT_DELAY = 15000L;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true cancels one navigation and clears the flag; otherwise the WebView
			// loads the URL itself and the progress overlay is shown.
			if (mBlockRedirect)
				mBlockRedirect = false;
			else
			{
				showProgress(true, R.string.loading_page);
				return false;
			}
			return true;
		}
		
		/**
		 * Created when the client is constructed in onCreate, so it handles messages on the UI
		 * thread; each page start posts message 0, finishing or failing removes all of them, and a
		 * firing timeout hides the progress and stops loading.
		 */
		Handler timeoutHandler = new Handler() {
	        public void handleMessage(Message message) {
	        	showProgress(false, 0);
	        	if (mWebview != null) {
	        		mWebview.stopLoading();
	        	}
	        }
	    };
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is what onReceivedError loads, so its start shows the error overlay and
			// arms no timeout.
			if (url.equalsIgnoreCase("about:blank"))
			{
				showError(true, 0);
			} else
			{
				timeoutHandler.sendEmptyMessageDelayed(0, TIMEOUT_DELAY);
				super.onPageStarted(view, url, favicon);
				if (mNeedlogin)
                    showProgress(true, R.string.loading_authentification);
                else
                    showProgress(true, R.string.loading_page);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Clears the pending timeout before replacing the failed page with about:blank.
			timeoutHandler.removeMessages(0);
			showProgress(false, 0);
			showError(true, 0);
			view.loadUrl("about:blank");
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			timeoutHandler.removeMessages(0);
			// During login the finished page is the credential post response; it stays hidden
			// while the real page load is deferred.
			if (mNeedlogin)
    			startDeferedUrl();
			else
			{
				showProgress(false, 0);
                mWebview.setVisibility(View.VISIBLE);

                // On the registration page the next redirect is blocked and the bottom close
                // footer is shown; every other page hides the footer.
                if (url.contains("new_registration/register.php"))
                {
                    mBlockRedirect = true;
                    View viewFooter = findViewById(R.id.webview_bottom_close_layout);
                    viewFooter.setVisibility(View.VISIBLE);
                }
                else
                {
                    View viewFooter = findViewById(R.id.webview_bottom_close_layout);
                    viewFooter.setVisibility(View.GONE);
                }
			}
		}
	}

}
