/*
 * Returns the given Context unchanged; buildContext adds no wrapping or configuration.
 */
package com.selsavan.libcommon.utils;

import android.content.Context;

public class ContextUtils {

	public static Context buildContext(final Context context) {
		return context;
	}
}
