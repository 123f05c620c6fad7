package com.selnerel.download;

import java.io.File;

public class FileUtil {

	/** 删除目录里的所有文件，目录本身保留 */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f.getPath());
			}
			f.delete();
		}
	}
}
