package com.selnerel.download;

import java.io.File;

public class GetFileSize {

	/** 文件或目录（递归）的字节数 */
	public long getFileSize(File f) throws Exception {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFileSize(child);
			}
		}
		return size;
	}
}
