/*
 * The current user's login state lives in static fields, so any screen can read it without an
 * instance. An instance only wraps UserDataService to move values between those fields and the
 * user_data preferences. setUserData reads stored keys back in, and MyApplication calls it at
 * startup. logout clears the stored data and resets the user fields, except my_remind_text.
 */
package com.fenrato.fenrato.db;

import android.content.Context;
import android.widget.TextView;

import com.fenrato.fenrato.db.service.UserDataService;

/**
 * 当前登录用户的数据，保存在静态变量中
 */
public class UserData {

	public static String userToken;
	public static String userId;
	/** 0业主 1设计师 2工长 */
	public static int usertype;
	public static String usernick;
	public static String user_head;
	public static String email_auth;
	public static String mobile_auth;
	public static String qq;
	public static String email;
	public static String userPhone;
	public static String user_gender;
	public static int new_remind_count;
	public static int new_message_count;
	public static int new_letter_count;
	public static TextView my_remind_text;

	private UserDataService mUserDataService;

	public UserData(Context con) {
		mUserDataService = new UserDataService(con);
	}

	/** 把保存的登录信息读入静态变量 */
	public void setUserData() {
		// usertype, qq, email, userPhone and the counters are not read back here, so after a
		// restart they keep their defaults until other code sets them.
		userToken = mUserDataService.get("user_token");
		userId = mUserDataService.get("user_id");
		usernick = mUserDataService.get("user_nick");
		user_head = mUserDataService.get("user_head");
		email_auth = mUserDataService.get("email_auth");
		mobile_auth = mUserDataService.get("mobile_auth");
		user_gender = mUserDataService.get("user_gender");
	}

	/** 退出登录：清除保存的登录信息和静态变量 */
	public void logout() {
		mUserDataService.clearData();
		userToken = null;
		userId = null;
		usertype = 0;
		usernick = null;
		user_head = null;
		email_auth = null;
		mobile_auth = null;
		qq = null;
		email = null;
		userPhone = null;
		user_gender = null;
		new_remind_count = 0;
		new_message_count = 0;
		new_letter_count = 0;
	}
}
