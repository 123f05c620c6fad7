// Stand-in for the Sina Weibo SDK: Weibo counts as not installed, so authorize ends in onCancel,
// unless a test gave the answer first with answer(values): then the next authorize hands those
// values (once) to onComplete.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static Bundle answer;

	/** Test hook: the values (access_token, uid, expires_in, ...) Weibo returns to the next authorize. */
	public static void answer(Bundle values) {
		answer = values;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Unlike the real SDK, the listener runs before authorize returns.
	 */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = answer;
		answer = null;
		if (values != null) {
			listener.onComplete(values);
		} else {
			listener.onCancel();
		}
	}

	/** The answer was already given in authorize, so the activity result carries nothing. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
