/*
 * A form for submitting an email address for verification. The input passes a light check and is
 * then sent by a background task. If the response carries a "data" object, the address is stored
 * in UserData and the screen closes; otherwise the server's "errstr" is shown.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

public class VerifyEmailActivity extends BaseActivity implements View.OnClickListener {

	private EditText content_edit;
	private String email;
	private UserJsonService mUserJsonService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.verify_email);
		mUserJsonService = new UserJsonService(mActivity);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("邮箱验证");
		hideRightTextView();
		content_edit = (EditText) findViewById(R.id.content_edit);
		findViewById(R.id.commit_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.commit_text://提交验证
			commit();
			break;
		}
	}

	private void commit() {
		email = content_edit.getText().toString();
		// Only non-emptiness (by StringUtil.checkStr) and an "@" are checked, so "a@b" is
		// accepted.
		if (StringUtil.checkStr(email) && email.contains("@")) {
			new AsyCommit("").execute();
		} else {
			ToastUtil.showToast(mActivity, 0, "请输入正确的邮箱", true);
		}
	}

	/**
	 * 请求服务器端提交验证
	 */
	private class AsyCommit extends MyAsyncTask {

		protected AsyCommit(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Reads the `email` field, which commit() sets before executing the task.
			return mUserJsonService.settings_user_email_verify(email);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result shows nothing to the user.
			if (result != null) {
				JSONObject jsonObject = (JSONObject) result;
				JSONObject data = jsonObject.optJSONObject("data");
				// A missing "data" object counts as failure. The error toast appears only when
				// "errstr" is non-empty.
				if (data == null) {//解析数据错误
					String errstr = jsonObject.optString("errstr");
					if (StringUtil.checkStr(errstr)) {
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				} else {//解析成功,关闭页面
					// Updates the in-memory UserData, so other screens see the new address.
					UserData.email = email;
					mActivity.finish();
				}
			}
		}
	}
}
