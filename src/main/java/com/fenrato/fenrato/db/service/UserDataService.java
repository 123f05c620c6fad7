/*
 * Stores the logged-in user's fields as strings in the private user_data preferences file.
 * saveData touches only the keys it is given, get returns null for an absent key, and clearData
 * wipes the file but writes user_phone back.
 */
package com.fenrato.fenrato.db.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 登录用户数据的本地保存（SharedPreferences "user_data"）
 */
public class UserDataService {

	private SharedPreferences mPrefs;

	public UserDataService(Context con) {
		mPrefs = con.getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	/** 只更新给出的键 */
	public void saveData(Map<String, String> data) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Map.Entry<String, String> e : data.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	/** 清除登录信息，保留user_phone用于登录框预填 */
	public void clearData() {
		// Read before the edit, because the clear in that same edit would drop it.
		String phone = getUserPhone();
		mPrefs.edit().clear().putString("user_phone", phone).commit();
	}

	public String get(String key) {
		return mPrefs.getString(key, null);
	}

	public String getUserPhone() {
		return get("user_phone");
	}
}
