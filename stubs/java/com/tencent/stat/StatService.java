// Stand-in for the Tencent MTA statistics SDK: page timing calls, recorded nowhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
