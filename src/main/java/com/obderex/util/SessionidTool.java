/*
 * Reads the phone's device identifier from the telephony system service and returns it unchanged.
 */
package com.obderex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SessionidTool {

	public static String getDeviceId(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}
}
