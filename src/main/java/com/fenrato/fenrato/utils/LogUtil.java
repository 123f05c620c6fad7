package com.fenrato.fenrato.utils;

import android.util.Log;

import com.fenrato.fenrato.AppConfig;

/**
 * 日志工具类，只在调试时输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (AppConfig.IS_DEBUG) {
			Log.d(tag, msg + "");
		}
	}
}
