/*
 * Lets the user set a password by typing it twice, and checks the input before any request is
 * sent. The first entry must pass StringUtil.checkStr, and the two entries must be equal. Both are
 * then sent in the background through LoginJsonService. A null response means a network or server
 * error, a response without "data" shows its "errstr", and only a "settings_user_pwd_modify" array
 * inside "data" counts as success, which closes the screen.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PwdSettingActivity extends BaseActivity implements View.OnClickListener {
	private LoginJsonService mLoginJsonService;
	private EditText pwd1_edit;
	private EditText pwd2_edit;
	private String pwd1;
	private String pwd2;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		super.setContentView(R.layout.pwd_setting);
		mLoginJsonService = new LoginJsonService(mActivity);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("密码设置");
		setRightTextView("确定", this);
		pwd1_edit = (EditText) findViewById(R.id.pwd1_edit);
		pwd2_edit = (EditText) findViewById(R.id.pwd2_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			mActivity.finish();
			break;
		case R.id.rightText:
			// 提交密码设置
			commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交密码设置
	 */
	private void commit() {
		pwd1 = pwd1_edit.getText().toString();
		pwd2 = pwd2_edit.getText().toString();
		if(!StringUtil.checkStr(pwd1)){
			ToastUtil.showToast(mActivity, 0, "请输入密码", true);
			return;
		} 
		// Only the first entry is checked above; an empty second entry is caught here, because it
		// cannot equal a first entry that passed.
		if(!pwd1.equals(pwd2)){
			ToastUtil.showToast(mActivity, 0, "两次密码不一致", true);
			return;
		}
		new AsyModifyPwd("").execute();
	}

	
	private class AsyModifyPwd extends MyAsyncTask {

		protected AsyModifyPwd(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Both entries are sent, and they are equal by the time this runs.
			return mLoginJsonService.settings_user_pwd_modify(pwd1,pwd2);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result == null){
				ToastUtil.showToast(mActivity, R.string.server_or_net_error, true);
			} else {
				JSONObject jsonObj = (JSONObject) result;
				JSONObject dataJsonObj = jsonObj.optJSONObject("data");
				// With no "data" object, the server's "errstr" is shown; optString gives "" when
				// it is missing.
				if(dataJsonObj == null){
					String errstr = jsonObj.optString("errstr");
					ToastUtil.showToast(mActivity, 0, errstr+"",true);
				} else {
					JSONArray settings_user_pwd_modify = dataJsonObj.optJSONArray("settings_user_pwd_modify");
					// A "data" object without this array is treated as failure, and the screen
					// stays open.
					if(settings_user_pwd_modify == null){
						ToastUtil.showToast(mActivity, 0, "密码设置失败",true);
					} else {
						ToastUtil.showToast(mActivity, 0, "密码设置成功",true);
						mActivity.finish();
					}
				}
			}
		}
		
	}
}
