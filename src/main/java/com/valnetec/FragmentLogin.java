/*
 * Login screen that checks both fields are filled, stores the credentials, asks the activity's
 * wifi service to connect and then switches to the account screen. Its other buttons open the
 * sign-up, forgot-password and map screens through the activity.
 */
package com.valnetec;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.libwispr.WifiPreferences;

public class FragmentLogin extends Fragment {

	// VARS UI
	View m_rootView = null;

	// ONSTART
	@Override
	public void onStart() {
		// Auto-connect is turned off every time this screen starts; the account screen's toggle
		// can turn it back on.
		super.onStart();

		WifiPreferences.SetAutoConnect(getActivity(), false);
	}

	private View.OnClickListener mConnectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) FragmentLogin.this
						.getActivity();

				EditText wifiLogin = (EditText) m_rootView
						.findViewById(R.id.wifiLogin);

				String login = wifiLogin.getText().toString();

				EditText wifiPassword = (EditText) m_rootView
						.findViewById(R.id.wifiPassword);

				String password = wifiPassword.getText().toString();

				// Both fields must be non-empty; otherwise only an alert is shown and nothing is
				// stored.
				if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
					UIHelper.displayAlertMessage(activity, R.string.error_login);
				} else {
					// The previous error text and failed-password flag are reset along with saving
					// the new credentials.
					Preferences.SetLastWisprError(activity, "");
					Preferences.SetIsFailedPassword(activity, false);
					Preferences.SetLogin(activity, login);
					Preferences.SetPassword(activity, password);

					// With no bound service, the credentials are still saved and the account
					// screen still opens.
					if (activity.getWifiService() != null)
						activity.getWifiService().ConnectIfAvailable();
					activity.DisplayAccount();
				}

			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mNewAccountClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) FragmentLogin.this
						.getActivity();
				activity.DisplayNewAccountWebView();
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mShowMapClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(FragmentLogin.this.getActivity(),
						ActivityMap.class);
				FragmentLogin.this.startActivity(intent);

			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener mForgotPasswordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ActivityMain activity = (ActivityMain) FragmentLogin.this
						.getActivity();
				activity.DisplayForgotPasswordWebView();
			} catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		m_rootView = inflater.inflate(R.layout.fragment_activity_login,
				container, false);

		Button button = (Button) m_rootView.findViewById(R.id.buttonLogin);
		button.setOnClickListener(mConnectClick);

		Button buttonNewAccount = (Button) m_rootView
				.findViewById(R.id.buttonNewAccount);
		buttonNewAccount.setOnClickListener(mNewAccountClick);

		TextView textforgotPassword = (TextView) m_rootView
				.findViewById(R.id.textforgotPassword);
		// OR-ing keeps the existing paint flags and only adds underlining.
		textforgotPassword.setPaintFlags(textforgotPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		textforgotPassword.setOnClickListener(mForgotPasswordClick);

		Button buttonShowMap = (Button) m_rootView
				.findViewById(R.id.buttonShowMap);
		buttonShowMap.setOnClickListener(mShowMapClick);

		return m_rootView;
	}

}
