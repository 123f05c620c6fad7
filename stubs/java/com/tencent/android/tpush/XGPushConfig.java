// Stand-in for the Tencent XG push SDK: config switches; nothing to configure here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/**
	 * Ignored here; the real SDK turns on its debug log.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
