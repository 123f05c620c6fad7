/*
 * Sends HTTP requests to the host from NetUrl and keeps each 200 reply body in a static map keyed
 * by method, action and form body. requestData does the network work and turns every failure into
 * null. getData narrows a GET reply to its data object, and getList narrows it further to one
 * array inside that object, so a null can come from any of the three layers. With needCache true
 * no connection is made, and only a previously stored reply, or null, comes back.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.AppConfig;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StreamUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：返回响应内容，失败返回null，不抛异常。
 * 每次成功的响应都缓存在内存中；needCache为true时只读缓存。
 */
public class NetRequestService {

	private static final String TAG = "NetRequestService";
	/**
	 * Shared by every instance and every thread, so each access locks on the map.
	 */
	private static final Map<String, String> sCache = new HashMap<String, String>();
	private Context mContext;

	public NetRequestService(Context con) {
		mContext = con;
	}

	public String requestData(String method, String action, Map<String, String> params, boolean needCache) {
		String body = params == null ? "" : encodeParams(params);
		// Example: a GET of "a?x=1" with no params gives the key "GET a?x=1 " with a trailing
		// space, since the body is empty.
		String key = method + " " + action + " " + body;
		if (needCache) {
			synchronized (sCache) {
				return sCache.get(key);
			}
		}
		HttpURLConnection conn = null;
		try {
			// 地址里的中文等字符按UTF-8转义后再发送，与Android的网络库相同
			conn = (HttpURLConnection) new URL(new URI(NetUrl.getHost() + action).toASCIIString()).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(AppConfig.CONNECT_TIME_OUT);
			conn.setReadTimeout(AppConfig.CONNECT_TIME_OUT);
			if (StringUtil.checkStr(UserData.userToken)) {
				conn.setRequestProperty("Cookie", "ticket=" + UserData.userToken);
			}
			if ("POST".equals(method)) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Sets Content-Length from the UTF-8 byte count, which is why the body becomes
				// bytes first; this has to happen before getOutputStream.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// For a GET, getResponseCode is what sends the request; any status other than 200
			// returns null without caching, and finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			String result = new String(StreamUtil.readStream(in), "UTF-8");
			in.close();
			LogUtil.d(TAG, method + " " + action + " -> " + result);
			// Only successful replies are stored, so a later cache-only call with the same key
			// returns this exact text.
			synchronized (sCache) {
				sCache.put(key, result);
			}
			return result;
		} catch (Exception e) {
			LogUtil.d(TAG, method + " " + action + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 表单编码，null值发送为"" */
	static String encodeParams(Map<String, String> params) {
		// Pairs are joined with & in the map's iteration order; URLEncoder turns a space into +,
		// and a null value is sent empty, so {q: "a b", r: null} encodes as q=a+b&r= or r=&q=a+b.
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String v = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only rethrows the checked exception
			// unchecked.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** GET action; the reply's "data" object, or null when there is no usable reply. */
	public JSONObject getData(String action, boolean needCache) {
		String str = requestData("GET", action, null, needCache);
		LogUtil.d(TAG, action + "==str is " + str);
		if (StringUtil.checkStr(str)) {
			try {
				// optJSONObject gives null when data is absent or is not an object; reply text
				// that is not JSON is printed by printStackTrace and also ends in null.
				return new JSONObject(str).optJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** data.&lt;key&gt;.&lt;arrKey&gt; of a GET action as a list; null when any level is missing. */
	public ArrayList<JSONObject> getList(String action, String key, String arrKey, boolean needCache) {
		JSONObject data = getData(action, needCache);
		JSONObject obj = data == null ? null : data.optJSONObject(key);
		// Stops at the first missing level: with no data or no data.<key> it returns null without
		// calling arrayToList.
		return obj == null ? null : JSONUtil.arrayToList(obj.optJSONArray(arrKey));
	}
}
