/*
 * Takes a phone number, checks it with StringUtil.isMobileNO, hands it to
 * UserDataService.saveData, then asks the server in the background to send a password to that
 * phone. onInit builds both services before initView wires the back button and the send view, so
 * getPwd always has them. AsyGetPwd reads the shared phone field off the UI thread and closes the
 * screen only when the reply carries a user_signup_mobile object.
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

/**
 * 手机号快速注册界面
 */
public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener{


	private EditText phone_edittext;
	private UserDataService mUserDataService;
	private LoginJsonService mLoginJsonService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.phone_register);
		mLoginJsonService = new LoginJsonService(mActivity);
		mUserDataService = new UserDataService(mActivity);
		
		initView();
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("手机号快速注册");
		hideRightTextView();
		// The view with id get_pwd_edittext is used as the send button; its clicks go to onClick
		// and on to getPwd.
		this.findViewById(R.id.get_pwd_edittext).setOnClickListener(this);
		phone_edittext = (EditText) this.findViewById(R.id.phone_edittext);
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
	
	
/**
 * Written by getPwd just before AsyGetPwd starts and read by its doInBackground; a second tap
 * overwrites it.
 */
private String phone;
	
	private void getPwd() {
		phone = phone_edittext.getText().toString();
		if (!StringUtil.isMobileNO(phone)) {
			ToastUtil.showToast(mActivity, 0, "请输入正确的手机号", true);
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_phone", phone);
		// The number is saved before the request starts, so saveData runs whatever the server
		// later answers.
		mUserDataService.saveData(map);
		
		new AsyGetPwd("").execute();
	}
	
	private class AsyGetPwd extends MyAsyncTask {

		protected AsyGetPwd(String loadMessage) {
			super(loadMessage);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mLoginJsonService.sendPwdByPhone(phone);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Null means no reply was obtained; a reply without a data object shows the server's
			// errstr text instead.
			if (result == null) {
				ToastUtil.showToast(mActivity, R.string.server_or_net_error, true);
			} else {
				JSONObject jsonObj = (JSONObject) result;
				JSONObject dataJsonObj = jsonObj.optJSONObject("data");
				if (dataJsonObj == null) {
					String errstr = jsonObj.optString("errstr");
					ToastUtil.showToast(mActivity, 0, errstr+"", true);
				}else{
					JSONObject user_signup_mobile = dataJsonObj.optJSONObject("user_signup_mobile");
					if (user_signup_mobile == null) {
						ToastUtil.showToast(mActivity, 0, "发送失败~", true);
					} else {
						ToastUtil.showToast(mActivity, 0, user_signup_mobile.optString("notice")+"", true);
						mActivity.finish();
					}
				}
			}
		}
	}
}
