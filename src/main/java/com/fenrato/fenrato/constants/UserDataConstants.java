/*
 * Static, process-wide holders for QQ and Sina authorization values, shared by whichever code
 * assigns them.
 */
package com.fenrato.fenrato.constants;

/**
 * 第三方平台的授权信息
 */
public class UserDataConstants {

	public static String qqUid;
	public static String qqToken;
	public static String qqExpires_in;

	public static String sinaUid;
	public static String sinaToken;
}
