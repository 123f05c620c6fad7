/*
 * Gathers the file and directory names the app uses. Only APP_LOCAL_PATH_DIR is computed:
 * SDCardUtil.getStoragePath sets it once, when this class is first initialized. The other names
 * are compile-time literals.
 */
package com.fenrato.fenrato.constants;

import com.selnerel.download.SDCardUtil;

/**文件路径类
 *
 * 里面记录了该应用使用到的各个文件路径
 */
public class FileDir {

	public static final String APP_LOCAL_PATH_DIR = SDCardUtil.getStoragePath("/app");
	
	public static final String APP_LOCAL_FILE_NAME = "liwudian.apk";
	
	public static final String TIME_FILE_NAME = "localtime";
	
	//图片的文件夹
	public static final String IMG_DIR = "";

	public static final String AGENCY_FILE = "agency.txt";

	public final static  String ADDRESS_INFO = "address_info";

	public final static  String LAST_ADDRESS_INFO = "last_address_info";


}
