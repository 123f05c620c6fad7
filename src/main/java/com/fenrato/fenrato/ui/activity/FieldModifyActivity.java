/*
 * Edits one text value passed in by the caller and returns it as the activity result. The intent
 * supplies the field type, title, starting text and an optional album id, and type 4 switches the
 * box to a tall multi-line layout. On save, empty input is refused. Types 5 to 7 are posted as
 * user profile fields, an album id above 0 sends an album description, and anything else is
 * returned without a request. Each path calls forward_result once it succeeds.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 内容编辑修改界面
 */
public class FieldModifyActivity extends BaseActivity implements View.OnClickListener{
	private UserJsonService mUserJsonService;
	private EditText content_edit;
	private String edittext_value;
	private String fieldname;
	/**
	 * Selects both the layout (4 = multi-line) and the save path (5, 6, 7 = profile keys); it is
	 * -1 when the extra is missing.
	 */
	private int field_type;
	private String inputContent;
	/**
	 * 0 when absent; only a value above 0 triggers the album description request.
	 */
	private int col_id;
	private int screenW;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.field_modify);
		screenW = ScreenUtil.getWidth(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		initParams();
		initView();
	}
	
	private void initParams() {
		field_type = getIntent().getIntExtra("field_type", -1);
		fieldname = getIntent().getStringExtra("fieldname");
		edittext_value = getIntent().getStringExtra("edittext_value");
		col_id = getIntent().getIntExtra("col_id", 0);
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		if (StringUtil.checkStr(fieldname)) {
			setCentreTextView(fieldname);
		}
		setRightTextView("保存", this);
		content_edit = (EditText) findViewById(R.id.content_edit);	
		if (StringUtil.checkStr(edittext_value)) {
			content_edit.setText(edittext_value);
		}
		if(field_type == 4){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 10 dp converted to pixels, used for the margins on three sides and the padding on
			// all four.
			int dash = DisplayUtil.dipToPixel(10);
			params.topMargin = dash;
			params.leftMargin = dash;
			params.rightMargin = dash;
			params.gravity = Gravity.TOP;
			content_edit.setGravity(Gravity.TOP);
			content_edit.setLayoutParams(params);
			content_edit.setPadding(dash, dash, dash, dash);
			// Minimum height is half the screen width, e.g. 540 px on a screen 1080 px wide.
			content_edit.setMinHeight(screenW / 2);
			content_edit.setSingleLine(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			saveData();
			break;

		default:
			break;
		}
	}

	private void saveData() {
		inputContent = content_edit.getText().toString();
		if (!StringUtil.checkStr(inputContent)) {
			ToastUtil.showToast(mActivity, 0, "请输入内容", true);
		} else {
			// Each profile case returns after starting its task, so it never reaches the album or
			// plain branch below.
			switch (field_type) {
			case 5:
				// 昵称修改
				new AsySaveData("", "nick").execute();
				return;
			case 6:
				// 真实姓名修改
				new AsySaveData("", "real_name").execute();
				return;
			case 7:
				// 性别修改
				new AsySaveData("", "gender").execute();
				return;
			}
			// An album's description (col_id given) is sent to the server first; other fields are
			// returned directly.
			if (col_id > 0) {
				new AsyModifyPicDesc("").execute();
			} else {
				forward_result();
			}
		}
	}
	
	private class AsyModifyPicDesc extends MyAsyncTask { // 修改画册描述

		protected AsyModifyPicDesc(String dialog_title) {
			super(dialog_title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_collection_summary_modify(String.valueOf(col_id), inputContent);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The service result is read as a success flag; on failure the screen stays open so
			// the user can retry.
			boolean modify = (Boolean) result;
			if (modify) {
				ToastUtil.showToast(mActivity, 0, "画册描述修改成功", true);
				forward_result();
			} else {
				ToastUtil.showToast(mActivity, 0, "画册描述修改失败", true);
			}

		}
	}
	
	private class AsySaveData extends MyAsyncTask {
		String key;
		protected AsySaveData(String dialog_title, String key) {
			super(dialog_title);
			this.key = key;
		}

		@Override
		protected Object doInBackground(Object... params) {
		   Map<String, String> paramsMap = new HashMap<String, String>();
		   // Only this one field is sent, under the key chosen in saveData.
		   paramsMap.put(key, inputContent);
		   return mUserJsonService.settings_user_basic_info_modify(paramsMap);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// As in the settings screen, a saved field answers with a "data" object.
			if (result == null || ((JSONObject) result).optJSONObject("data") == null) {
				ToastUtil.showToast(mActivity, 0, "保存失败", true);
			} else {
				forward_result();
			}
		}
	}
	
	/**
	 * Result code 8 carries the typed text and the field type, so the caller can tell which field
	 * changed.
	 */
	private void forward_result() {
		Intent intent = new Intent();
		intent.putExtra("fieldvalue", inputContent);
		intent.putExtra("field_type", field_type);
		mActivity.setResult(8, intent);
		mActivity.finish();
	}
	
	
}
