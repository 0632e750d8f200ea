/*
 * Shows a loading screen that switches the host activity to the login screen after 8000 ms unless
 * the view is destroyed first; the timer is created in onCreateView and cancelled in
 * onDestroyView.
 */
package com.valnetec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentLoading extends Fragment {

	Timer longTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_activity_loading,
				container, false);

		if (longTimer != null) {
			longTimer.cancel();
			longTimer = null;
		}

		if (longTimer == null) {
			longTimer = new Timer();
			// Runs on the timer's own thread; a detached fragment yields no activity, and the
			// resulting exception is ignored.
			longTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						ActivityMain activity = (ActivityMain) FragmentLoading.this
								.getActivity();
						activity.DisplayLogin();
					} catch (Exception e) {
					}
				}
			}, 8000);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		longTimer.cancel();
	}
}
