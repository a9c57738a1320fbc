// Stand-in for the Xiaomi push SDK's MiPushClient (no push service here). Results and messages reach the app as
// plain broadcasts limited to the app's package, so the app's PushMessageReceiver (declared in the manifest with
// an intent-filter for ACTION_MESSAGE and ACTION_COMMAND) gets them. deliver() is how a test or the start pushes one.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
	public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE";
	public static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.COMMAND";
	public static final String EXTRA_KIND = "kind";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_RESULT_CODE = "result_code";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_ARGUMENTS = "arguments";

	/** Kinds of a delivered message. */
	public static final String KIND_PASS_THROUGH = "pass_through";
	public static final String KIND_ARRIVED = "arrived";
	public static final String KIND_CLICKED = "clicked";

	public static final String COMMAND_REGISTER = "register";

	/** Registers the device: the reg id (made once, kept in prefs) comes back as a register command message. */
	public static void registerPush(Context context, String appId, String appKey) {
		Intent intent = new Intent(ACTION_COMMAND);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_COMMAND, COMMAND_REGISTER);
		ArrayList<String> arguments = new ArrayList<String>();
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			intent.putExtra(EXTRA_RESULT_CODE, 1L);
			intent.putExtra(EXTRA_REASON, "appId or appKey is empty");
		} else {
			SharedPreferences sp = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
			String regId = sp.getString("reg_id", null);
			if (regId == null) {
				regId = UUID.randomUUID().toString();
				sp.edit().putString("reg_id", regId).commit();
			}
			arguments.add(regId);
			intent.putExtra(EXTRA_RESULT_CODE, 0L);
		}
		intent.putStringArrayListExtra(EXTRA_ARGUMENTS, arguments);
		Logger.log("registerPush " + appId + " -> " + arguments);
		context.sendBroadcast(intent);
	}

	/** Pushes one message of the given kind (KIND_*) with its content to the app's receiver. */
	public static void deliver(Context context, String kind, String content) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_KIND, kind);
		intent.putExtra(EXTRA_CONTENT, content);
		Logger.log("deliver " + kind + ": " + content);
		context.sendBroadcast(intent);
	}
}
