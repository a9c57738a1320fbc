package com.obderex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SessionidTool {

	public static String getDeviceId(Context context) {
		// "phone" is the telephony service name, so the cast to TelephonyManager holds.
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService("phone");
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}
}
