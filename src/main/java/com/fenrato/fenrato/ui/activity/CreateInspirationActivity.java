/*
 * Screen where the user names a new inspiration album. Tapping the right title text checks the
 * typed name, then a background task sends it through UserJsonService. When the reply carries a
 * data object, the screen shows a success toast, sets a global refresh flag and closes. The left
 * image closes the screen without sending anything.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 创建灵感画册
 * 
 */
public class CreateInspirationActivity extends BaseActivity implements
		View.OnClickListener {

	private UserJsonService mUserJsonService;

	private EditText decrated_name_edit;

	/**
	 * Set in commit() before the task starts and read by doInBackground, so the request uses the
	 * text as it was when the user confirmed.
	 */
	private String decrated_name;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.create_inspiration);

		mUserJsonService = new UserJsonService(mActivity);

		initView();
	}

	private void initView() {

		// 标题栏
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("创建灵感画册");
		setRightTextView("确定", this);

		// 画册名称编辑
		decrated_name_edit = (EditText) findViewById(R.id.decrated_name_edit);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			commit();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交名称
	 */
	private void commit() {
		decrated_name = decrated_name_edit.getText().toString();
		// When StringUtil.checkStr rejects the name, only a toast is shown and no request is sent.
		if (!StringUtil.checkStr(decrated_name)) {
			ToastUtil.showToast(mActivity, 0, "请输入灵感画册名称", true);
		} else {
			new AsyCommit("").execute();
		}
	}

	/**
	 * 创建灵感画册
	 */
	private class AsyCommit extends MyAsyncTask {

		protected AsyCommit(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_ideabook_create(decrated_name);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the screen open with no message.
			if (result != null) {
				JSONObject resultObj = (JSONObject) result;
				JSONObject data = resultObj.optJSONObject("data");
				// A reply without a data object counts as failure. Its errstr is shown only if it
				// passes checkStr; otherwise nothing is shown.
				if (data == null) {
					String errstr = resultObj.optString("errstr");
					if (StringUtil.checkStr(errstr)) {
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				} else {
					ToastUtil.showToast(mActivity, 0, "灵感画册创建成功", true);
					// Raised before finish() so the flag is already set when this screen closes.
					GlobalFlag.need_refresh_my = true;
					finish();
				}
			}
		}

	}

}
