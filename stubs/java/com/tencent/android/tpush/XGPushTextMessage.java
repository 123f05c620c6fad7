// Stand-in for the Tencent XG push SDK: a pass-through message (extras title, content, custom_content).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	String title, content, customContent;

	XGPushTextMessage(Intent intent) {
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		customContent = intent.getStringExtra("custom_content");
	}

	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
