// Stand-in for the Xiaomi push SDK's PushMessageReceiver: a BroadcastReceiver that turns MiPushClient's
// broadcasts into the callbacks below.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MiPushClient.ACTION_COMMAND.equals(intent.getAction())) {
			MiPushCommandMessage message = new MiPushCommandMessage(
					intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
					intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, -1),
					intent.getStringExtra(MiPushClient.EXTRA_REASON),
					intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS));
			onCommandResult(context, message);
			if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
				onReceiveRegisterResult(context, message);
			}
		} else if (MiPushClient.ACTION_MESSAGE.equals(intent.getAction())) {
			MiPushMessage message = new MiPushMessage(intent.getStringExtra(MiPushClient.EXTRA_CONTENT));
			String kind = intent.getStringExtra(MiPushClient.EXTRA_KIND);
			if (MiPushClient.KIND_ARRIVED.equals(kind)) {
				onNotificationMessageArrived(context, message);
			} else if (MiPushClient.KIND_CLICKED.equals(kind)) {
				onNotificationMessageClicked(context, message);
			} else {
				onReceivePassThroughMessage(context, message);
			}
		}
	}

	public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
