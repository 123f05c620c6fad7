/*
 * Receives the push SDK's callbacks and turns each one into a log line and a call to show. A shown
 * notification is copied into an XGNotification, stamped with the local time, saved through
 * NotificationService and then announced with a fixed broadcast. A clicked notification whose
 * custom content is a JSON object with a "url" key is passed to a lazily created OriUrlParse,
 * marked as coming from push. Registration, unregistration and tag results only build a success or
 * failure text from the error code, where 0 means success.
 */
package com.fenrato.fenrato.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.OriUrlParse;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	// 默认tag
	public static final String LogTag = "TPushReceiver";
	private static final String TAG = "MessageReceiver";
	/**
	 * Created on the first clicked notification that carries a url, then reused for later clicks
	 * handled by this receiver instance.
	 */
	private OriUrlParse oriUrlParse;

	/**
	 * The same Intent instance, with no extras, is reused for every broadcast sent from
	 * onNotifactionShowedResult.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		int getNotificationActionType = notifiShowedRlt.getNotificationActionType();
		long getMsgId = notifiShowedRlt.getMsgId();
		String getTitle = notifiShowedRlt.getTitle();
		String getContent = notifiShowedRlt.getContent();
		String getCustomContent = notifiShowedRlt.getCustomContent();
		XGNotification notific = new XGNotification();
		notific.setMsg_id(getMsgId);
		notific.setTitle(getTitle);
		notific.setContent(getContent);
		LogUtil.d(TAG, "getMsgId is " + getMsgId + "getCustomContent is " + getCustomContent + ",getTitle is " + getTitle + ",getContent is " + getContent + ",getNotificationActionType is " + getNotificationActionType);
		notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());

		// Formats to the second on a 24-hour clock, in the device's default time zone.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		notific.setUpdate_time(now);
		// The record is saved before the broadcast goes out, so anything reacting to the broadcast
		// can already read the new entry.
		NotificationService.getInstance(context).save(notific);
		context.sendBroadcast(intent);
		String str = notifiShowedRlt.toString();
		show(context, "您有1条新消息, " + "通知被展示 ， " + str);

	}

	// 反注册回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Only 0 counts as success; any other code is appended to the failure text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置tag回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除tag回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than 0 and 2 leave text empty, and that empty text is still logged
		// and shown below.
		if (message.getActionType() == 0L) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only an opened notification (0) routes its url; null or empty custom content skips URL
		// handling too. The text is still logged.
		if (message.getActionType() == 0L && (customContent != null) && (customContent.length() != 0)) {
			try {
				JSONObject obj = new JSONObject(customContent);
				LogUtil.d(TAG, "onNotifactionClickedResult==obj is " + obj);
				// url为前台配置的key
				String value = obj.getString("url");
				LogUtil.d(TAG, "get custom value:" + value);
				if (oriUrlParse == null) {
					oriUrlParse = new OriUrlParse(context);
				}
				// The entrance marker is set again before every parse because the parser instance
				// is shared across clicks.
				oriUrlParse.setEntranceWay("from_push");
				oriUrlParse.pareUrl(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The success text embeds the result object's string form, followed by the fixed suffix.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		LogUtil.d(TAG, "onTextMessage()==text is " + text);
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		String url = "";
		JSONObject obj = null;
		if ((customContent != null) && (customContent.length() != 0)) {
			try {
				obj = new JSONObject(customContent);
				// optString returns an empty string when "url" is missing, unlike getString in the
				// click handler, so only malformed JSON reaches the catch; the url is only logged
				// here.
				url = obj.optString("url");
				LogUtil.d(TAG, "onTextMessage()==url is " + url + ",obj is " + obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	private void show(Context context, String text) {
	}
}
