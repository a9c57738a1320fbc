/*
 * Receives Mi Push callbacks. Pass-through messages, notification arrivals and notification clicks
 * all go through handlePush. handlePush logs a line, parses the content as JSON and replaces
 * MainActivity.logList with its id and type. It then sends an empty message through
 * MyApplication's handler. DemoHandler, bound to the main looper, answers any message by calling
 * refreshLogInfo on the UI thread instead of the callback's thread. Command and registration
 * results are only logged.
 */
package com.obderex.mipush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obderex.MainActivity;
import com.obderex.R;
import com.obderex.base.MyApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送的接收器。推送内容是JSON：{"id":"影片或消息id","type":"0影片 1系统消息"}，
 * 收到后放进MainActivity.logList，并由DemoHandler在主线程调用MainActivity.refreshLogInfo
 */
public class DemoMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// The three message callbacks differ only in the string resource that formats the log line
		// around the raw content.
		handlePush(context.getString(R.string.recv_passthrough_message, message.getContent()), message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		handlePush(context.getString(R.string.click_notification_message, message.getContent()), message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		handlePush(context.getString(R.string.arrive_notification_message, message.getContent()), message);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.d(MyApplication.TAG, "onCommandResult: " + message.getCommand() + " " + message.getResultCode()
				+ " " + message.getReason());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// The code treats result code 0 as success and then logs the first command argument as the
		// registration id.
		if (message.getResultCode() == 0) {
			Log.d(MyApplication.TAG, context.getString(R.string.register_success) + " regId:"
					+ message.getCommandArguments().get(0));
		} else {
			Log.d(MyApplication.TAG, context.getString(R.string.register_fail) + " " + message.getReason());
		}
	}

	/* 取出id和type交给MainActivity */
	private void handlePush(String log, MiPushMessage message) {
		Log.d(MyApplication.TAG, log);
		try {
			JSONObject json = new JSONObject(message.getContent());
			// Clearing first keeps the list at the latest push only. If a key is missing, the
			// exception comes after the clear, so the list keeps fewer than two entries and no
			// refresh is sent.
			MainActivity.logList.clear();
			MainActivity.logList.add(json.getString("id"));
			MainActivity.logList.add(json.getString("type"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Reached only when both values were stored. DemoHandler does not read the what value.
		MyApplication.getHandler().sendEmptyMessage(0);
	}

	/** 在主线程上把推送交给MainActivity */
	public static class DemoHandler extends Handler {

		public DemoHandler(Context context) {
			// Using the context's main looper makes handleMessage run on the UI thread, whichever
			// thread sent the message.
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// When no MainActivity instance is set, the data stays in logList and nothing is
			// refreshed.
			if (MainActivity.sMainActivity != null) {
				MainActivity.sMainActivity.refreshLogInfo();
			}
		}
	}
}
