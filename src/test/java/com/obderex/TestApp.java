package com.obderex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obderex.base.MyApplication;

/** The device's part: Robolectric's telephony has no device id, so one is set before the app reads it. */
public class TestApp extends MyApplication {
	public static final String DEVICE_ID = "860000000000001";

	@Override
	public void onCreate() {
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		super.onCreate();
	}
}
