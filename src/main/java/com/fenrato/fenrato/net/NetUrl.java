/*
 * Builds the server base addresses from system properties on every call, so a changed property
 * takes effect at once.
 */
package com.fenrato.fenrato.net;

/**
 * 服务器地址，来自系统属性 fenrato.api / fenrato.web（每次调用时读取）
 */
public class NetUrl {

	/** 接口地址，以"/"结尾，动作直接拼在后面 */
	public static String getHost() {
		String host = System.getProperty("fenrato.api", "http://localhost:8080/");
		return host.endsWith("/") ? host : host + "/";
	}

	/** 网页地址 */
	public static String getWebViewHost() {
		return System.getProperty("fenrato.web", getHost());
	}
}
