package com.seldenia.wcity.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class ServiceUtil {

	public static String getTelephoneImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getTelephoneSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
}
