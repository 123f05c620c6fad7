package com.fenrato.fenrato.net.https;

import com.fenrato.fenrato.AppConfig;
import com.fenrato.fenrato.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程执行HTTPS GET请求
 */
public class AsyncHttpRunner {

	public static void requestWithHttps(final String url, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(AppConfig.CONNECT_TIME_OUT);
					conn.setReadTimeout(AppConfig.CONNECT_TIME_OUT);
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					String body = new String(StreamUtil.readStream(in), "UTF-8");
					in.close();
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
