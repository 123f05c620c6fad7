package com.fenrato.fenrato.constants;

/** 设备通用参数表
 * 
 * 主要保存一些从设备获取到的非业务的常量参数
 */
public class DeviceParamsDB {
	/**
	 * These fields are mutable statics with no initial value, so they stay null (or 0) until
	 * startup code fills them in, and readers must allow for that.
	 */
	public static String channelID;//频道编号
	
	public static String channelName;//频道名称
	
	public static String appVersion;//应用版本
	
	public static int appVersionCode;//应用版本编号
	
	/**
	 * Only this field is final; every other value here is expected to be set at run time.
	 */
	public static final String platform = "android";//平台
	
	public static String systemVersion;//系统版本
	
	public static String deviceModel;//设备型号
	
	public static String deviceId;//设备id
	
	public static String deviceSize;//设备尺寸
	
	public static String currentNetType;//当前正在使用的网络类型
}
