// Stand-in for the QQ connect SDK (tauth): QQ counts as not installed, so login and share end in
// onCancel, unless a test gave the answer first with answer(values): then the next login, share or
// handleResultData hands those values (once) to onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject answer;

	/** Test hook: the values QQ returns to the next login or share. */
	public static void answer(JSONObject values) {
		answer = values;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		// Always false, even after a login; the real SDK reports its stored session.
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		deliver(listener);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		deliver(listener);
	}

	public void logout(Context context) {
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (answer == null) {
			return false;
		}
		deliver(listener);
		return true;
	}

	private static void deliver(IUiListener listener) {
		JSONObject values = answer;
		answer = null;
		if (values != null) {
			listener.onComplete(values);
		} else {
			listener.onCancel();
		}
	}
}
