/*
 * Checks the reflection wrappers for hidden telephony constants, system properties and the service
 * manager against Robolectric's framework. Fields that exist there must return their values,
 * absent ones "". Lookups of missing properties fall back to the given default, and unknown
 * services give null.
 */
package com.selsavan.libcommon.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectTest {

	// Robolectric's android-all is the framework here: the fields it has are read, the missing ones give ""
	@Test
	public void hiddenConstantsAndServicesAreReadByReflection() {
		// The expected strings are the framework's own values, so these assertions fail if the
		// reflection reads the wrong field or falls back to "".
		assertEquals("android.intent.action.SIM_STATE_CHANGED", TelephonyIntentsReflect.ACTION_SIM_STATE_CHANGED());
		assertEquals("android.intent.action.ANY_DATA_STATE", TelephonyIntentsReflect.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED());
		assertEquals("", TelephonyIntentsReflect.ACTION_DATA_CONNECTION_FAILED());
		assertEquals("gsm.sim.operator.numeric", TelephonyPropertiesReflect.PROPERTY_ICC_OPERATOR_NUMERIC());
		assertEquals("numeric", TelephonyCarriersReflect.NUMERIC());
		assertEquals(Telephony.Carriers.CONTENT_URI, TelephonyCarriersReflect.CONTENT_URI());
		// Phone's keys moved to PhoneConstants
		assertEquals("", PhoneReflect.STATE_KEY());
		// The state conversions are expected to give 1 for "connecting", 3 for SUSPENDED and 0 for
		// an unrecognised string.
		assertEquals(1, PhoneReflect.convertFromStateStrToInt("connecting"));
		assertEquals(3, PhoneReflect.convertFromStateToInt(android.net.NetworkInfo.State.SUSPENDED));
		assertEquals(0, PhoneReflect.convertFromStateStrToInt("UNKNOWN"));

		// "35" ties this assertion to the SDK level Robolectric runs the test with.
		assertEquals("35", SystemPropertiesReflect.get("ro.build.version.sdk", "none"));
		assertEquals("none", SystemPropertiesReflect.get("no.such.property", "none"));
		// "wifi" must be registered in the test framework's service manager.
		assertNotNull(ServiceManagerReflect.getService("wifi"));
		assertNull(ServiceManagerReflect.checkService("no.such.service"));
	}
}
