/*
 * Keeps one third-party platform's authorization in its own private preferences file, named sns_
 * plus the platform, so platforms never overwrite each other. saveData writes a map of strings,
 * the getters read openid, access_token and expires_in, and clearData empties only this platform's
 * file.
 */
package com.fenrato.fenrato.db.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台授权信息，每个平台一条（SharedPreferences "sns_<platform>"）
 */
public class SNSDataService {

	private SharedPreferences mPrefs;

	public SNSDataService(Context con, String platform) {
		mPrefs = con.getSharedPreferences("sns_" + platform, Context.MODE_PRIVATE);
	}

	/** 键：openid, access_token, expires_in */
	public void saveData(HashMap<String, String> data) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Map.Entry<String, String> e : data.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	public String getAccess_token() {
		// null when nothing was saved or after clearData.
		return mPrefs.getString("access_token", null);
	}

	public String getUserid() {
		return mPrefs.getString("openid", null);
	}

	public String getExpires_in() {
		return mPrefs.getString("expires_in", null);
	}

	public void clearData() {
		mPrefs.edit().clear().commit();
	}
}
