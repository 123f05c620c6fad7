/*
 * Runs each GET on its own new thread and calls RequestListener there, not on the UI thread. Only
 * a 200 reply, decoded as UTF-8, reaches onComplete; other statuses, timeouts and exceptions go to
 * onError.
 */
package com.fenrato.fenrato.net.https;

import com.fenrato.fenrato.AppConfig;
import com.fenrato.fenrato.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程执行HTTPS GET请求。微信接口的地址可由系统属性 fenrato.weixin 换成别处（如 NetUrl 之于 fenrato.api）
 */
public class AsyncHttpRunner {
	private static final String WEIXIN_API = "https://api.weixin.qq.com/";

	public static void requestWithHttps(final String url, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Every occurrence of the WeChat base is swapped for fenrato.weixin, which
					// defaults to that same base, so other urls pass through unchanged.
					String to = url.replace(WEIXIN_API, System.getProperty("fenrato.weixin", WEIXIN_API));
					conn = (HttpURLConnection) new URL(to).openConnection();
					conn.setConnectTimeout(AppConfig.CONNECT_TIME_OUT);
					conn.setReadTimeout(AppConfig.CONNECT_TIME_OUT);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					String body = new String(StreamUtil.readStream(in), "UTF-8");
					in.close();
					// An exception thrown inside onComplete is caught below and reported to
					// onError as well.
					listener.onComplete(body);
				} catch (Exception e) {
					listener.onError(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
