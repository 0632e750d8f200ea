/*
 * Holds default service URL templates and the preference keys that PreferencesUtils uses to store
 * service URLs.
 */
package com.selsavan.libcommon.utils;

public class Constants {

	/**
	 * String.format fills the positional placeholders with ICCID, IMEI and version, in that order.
	 */
	public static final String DEFAULT_SBP_URL = "https://session-purchase.example/sbd/unauth/InitiateSBD.action?ICCID=%1$s&IMEI=%2$s&version=%3$s";
	public static final String DEFAULT_MAG_URL = "https://usage-dashboard.example/usagegateway/services/UsageService";
	public static final String SBP_URL = "SBPUrl";
	public static final String MAG_URL = "MAGUrl";
}
