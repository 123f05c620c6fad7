// Stand-in for the Tencent XG push SDK: a notification click or clear (extras msgId, title, content,
// custom_content, actionType: 0 opened, 2 cleared).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	long msgId, actionType;
	String title, content, customContent, activityName;

	XGPushClickedResult(Intent intent) {
		msgId = intent.getLongExtra("msgId", 0);
		actionType = intent.getIntExtra("actionType", 0);
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		customContent = intent.getStringExtra("custom_content");
		activityName = intent.getStringExtra("activity");
	}

	public long getMsgId() { return msgId; }
	public long getActionType() { return actionType; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }
	public String getActivityName() { return activityName; }

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + ", activityName=" + activityName + ", actionType=" + actionType + "]";
	}
}
