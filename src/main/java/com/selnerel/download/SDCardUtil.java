package com.selnerel.download;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径工具类
 */
public class SDCardUtil {

	/**
	 * 返回应用存储目录下的子目录sub（如"/.mlj"），并确保它存在。
	 * 外部存储不可用或不可写时，改用java.io.tmpdir（Android上是应用的缓存目录）。
	 */
	public static String getStoragePath(String sub) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "fenrato" + sub);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"), "fenrato" + sub);
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
