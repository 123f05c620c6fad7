package com.fenrato.fenrato.utils;

/**
 * 字符串工具类
 */
public final class StringUtil {

	/** 有内容的字符串：非null、非空白、也不是"null" */
	public static boolean checkStr(String s) {
		return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 纯数字 */
	public static boolean isNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isMobileNO(String s) {
		return s != null && s.matches("1[0-9]{10}");
	}

	public static boolean isContainsNum(String s) {
		return s != null && s.matches("(?s).*[0-9].*");
	}
}
