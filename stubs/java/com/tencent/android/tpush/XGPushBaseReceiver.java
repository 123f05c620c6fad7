// Stand-in for the Tencent XG push SDK: the app's receiver base. A broadcast with action PUSH_MESSAGE
// becomes onTextMessage; action FEEDBACK, by its "type" extra (register, unregister, set_tag,
// delete_tag, clicked, showed), becomes the matching result handler ("errorCode", "tagName", "token").
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			String type = intent.getStringExtra("type");
			int errorCode = intent.getIntExtra("errorCode", 0);
			String tagName = intent.getStringExtra("tagName");
			if ("register".equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
			} else if ("unregister".equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if ("set_tag".equals(type)) {
				onSetTagResult(context, errorCode, tagName);
			} else if ("delete_tag".equals(type)) {
				onDeleteTagResult(context, errorCode, tagName);
			} else if ("clicked".equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(intent));
			} else if ("showed".equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(intent));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
