/*
 * Starts the app in its host: ActivityMain under Robolectric, with the operator stand-in server
 * running, then prints the screen it shows. Run with the README's start command; -Dlogin= and
 * -Dpassword= save credentials first, as the login screen does.
 */
package stubs;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.ActivityMain;
import com.valnetec.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		OperatorServer.start();
		if (System.getProperty("login") != null) {
			Preferences.SetLogin(RuntimeEnvironment.getApplication(), System.getProperty("login"));
			Preferences.SetPassword(RuntimeEnvironment.getApplication(), System.getProperty("password", ""));
		}
		ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
		// Lets the account details arrive from the account site
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + activity.getSupportFragmentManager()
				.findFragmentById(com.valnetec.R.id.container).getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
