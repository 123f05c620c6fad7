// Stand-in for the Tencent XG push SDK: a notification that was shown (extras msgId, title, content,
// custom_content, activity, notificationActionType).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
	long msgId;
	int notificationActionType;
	String title, content, customContent, activity;

	XGPushShowedResult(Intent intent) {
		msgId = intent.getLongExtra("msgId", 0);
		notificationActionType = intent.getIntExtra("notificationActionType", 0);
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		customContent = intent.getStringExtra("custom_content");
		activity = intent.getStringExtra("activity");
	}

	public long getMsgId() { return msgId; }
	public int getNotificationActionType() { return notificationActionType; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }
	public String getActivity() { return activity; }

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + ", activity=" + activity + "]";
	}
}
