// Stand-in for the Tencent XG push SDK: registration and tags do nothing (no push server);
// a notification click is read back from the started activity's intent.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XGPushManager {
	private static final String TAG = "XGPushManager";

	public static void registerPush(Context context) {
		// No register result is ever broadcast, unlike the real SDK.
		Log.d(TAG, "registerPush");
	}

	public static void setTag(Context context, String tagName) {
		Log.d(TAG, "setTag " + tagName);
	}

	/** The click that opened this activity: present when its intent carries custom_content. It is
	 * handed out once (the extra is removed), as each click is reported once. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra("custom_content")) {
			return null;
		}
		XGPushClickedResult result = new XGPushClickedResult(intent);
		result.activityName = activity.getClass().getName();
		intent.removeExtra("custom_content");
		return result;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
