/*
 * Checks which fragment ActivityMain shows in R.id.container as it starts: login without saved
 * credentials, the account with them, and a loading screen that falls back to login when
 * MainWifiService cannot be bound. The shown helper returns the class of that fragment, or null
 * when the container is empty.
 */
package com.valnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.libwispr.MainWifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	static Class<?> shown(ActivityMain activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		return fragment == null ? null : fragment.getClass();
	}

	@Test
	public void startBindsTheServiceAndShowsLogin() {
		// setup runs the activity through create, start and resume; the service must be both
		// started and bound, and destroying the activity must unbind exactly one connection.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain activity = controller.get();
		assertNotNull(activity.getWifiService());
		assertEquals(MainWifiService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(FragmentLogin.class, shown(activity));

		controller.destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void startWithSavedCredentialsShowsAccount() {
		Preferences.SetLogin(RuntimeEnvironment.getApplication(), "0612345678");
		Preferences.SetPassword(RuntimeEnvironment.getApplication(), "secret1");
		ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
		assertEquals(FragmentAccount.class, shown(activity));
	}

	@Test
	public void loadingFallsBackToLoginWhenTheServiceNeverBinds() throws Exception {
		// Binding is refused, so getWifiService stays null and the loading screen is shown.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), MainWifiService.class));
		ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
		assertNull(activity.getWifiService());
		assertEquals(FragmentLoading.class, shown(activity));

		// Waits in real time and then runs the main looper's pending work, after which login must
		// be shown.
		Thread.sleep(8500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FragmentLogin.class, shown(activity));

		// A login still leads to the account, which the site's details fill
		OperatorServer.start();
		// Runs AsyncTasks inline so that the login's network work completes within the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FragmentAccountTest.forgetAccount();
		((EditText) activity.findViewById(R.id.wifiLogin)).setText("0612345678");
		((EditText) activity.findViewById(R.id.wifiPassword)).setText("secret1");
		activity.findViewById(R.id.buttonLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FragmentAccount.class, shown(activity));
		// The account name is filled from the details the server returns for this login.
		assertEquals("Alaoui", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
	}
}
