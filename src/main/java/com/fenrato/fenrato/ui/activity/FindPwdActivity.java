/*
 * Requests a password reset for a mobile number. The number is checked locally, sent on a
 * background task, and the server's answer is shown as a toast. On success the number is stored
 * under "user_phone" and the screen closes.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private LoginJsonService mLoginJsonService;
	private EditText phone_edittext;
	/**
	 * Set on the UI thread before the task starts, then read by both its background step and its
	 * result step.
	 */
	private String phone;
	private UserDataService mUserDataService;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.find_pwd);
		mLoginJsonService = new LoginJsonService(mActivity);
		mUserDataService = new UserDataService(mActivity);
		initView();
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("找回密码");
		hideRightTextView();
		findViewById(R.id.get_pwd_edittext).setOnClickListener(this);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			mActivity.finish();
			break;

		case R.id.get_pwd_edittext:
			getPwd();
			break;
		default:
			break;
		}
	}
	
	private void getPwd(){
		phone = phone_edittext.getText().toString();
		// An invalid number stops here, so no request is made.
		if(!StringUtil.isMobileNO(phone)){
			ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", true);
			return;
		}
		new AsyGetPwd("").execute();
	}
	
	private class AsyGetPwd extends MyAsyncTask {

		protected AsyGetPwd(String dialog_title) {
			super(dialog_title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mLoginJsonService.userPwdGetback(phone);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// There are four outcomes. No response shows the network error string, and no "data"
			// shows the server's "errstr". "data" without "user_pwd_getback" shows a generic
			// failure; otherwise the notice is shown and the number saved.
			if (result == null) {
				ToastUtil.showToast(mActivity, R.string.server_or_net_error, true);
			} else {
				JSONObject jsonObj = (JSONObject) result;
				JSONObject dataJsonObj = jsonObj.optJSONObject("data");
				if (dataJsonObj == null) {
					String errstr = jsonObj.optString("errstr");
					ToastUtil.showToast(mActivity, 0, errstr + "", true);
				} else {
					JSONObject user_signup_mobile = dataJsonObj.optJSONObject("user_pwd_getback");
					if (user_signup_mobile == null) {
						ToastUtil.showToast(mActivity, 0, "发送失败~", true);
					} else {
						String notice = user_signup_mobile.optString("notice");
						ToastUtil.showToast(mActivity, 0, notice + "", true);
						Map<String, String> map = new HashMap<String, String>(); 
						map.put("user_phone", phone);
						// The number is saved only after the server confirms the send, so the
						// failure paths store nothing.
						mUserDataService.saveData(map);
						mActivity.finish();
					}
				}
			}
		}
	}

}
