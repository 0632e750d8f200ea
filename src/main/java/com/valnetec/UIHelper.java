/*
 * Shows a modal alert with the string resource messageId as its text and a single OK button that
 * only closes it.
 */
package com.valnetec;

import android.app.Activity;
import android.app.AlertDialog;

public class UIHelper {

	public static void displayAlertMessage(Activity activity, int messageId) {
		new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
