/*
 * Posts a question as a topic. commit() reads and checks the title and content, then AsyCommit
 * fetches the defined config in the background, takes photo_class_id from its TOPIC_CONFIG object
 * and creates the topic under that class. The toast shown afterwards depends only on whether
 * topic_id was filled in.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 对图片提问
 * 
 */
public class AskToPicActivity extends BaseActivity implements View.OnClickListener {

	private TopicJsonService mTopicJsonService;
	private EditText title_edit;
	private EditText content_edit;
	private String title;
	private String content;
	private String topic_id;
	private String photo_class_id;
	private String photo_class_name;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.ask_to_pic);
		mTopicJsonService = new TopicJsonService(mActivity);
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("对图片提问");
		setRightTextView("发表", this);

		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		findViewById(R.id.add_dialary_img).setOnClickListener(this);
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
		case R.id.add_dialary_img:
			add_dialary_img();
			break;
		default:
			break;
		}
	}

	/**
	 * onPostExecute here reads the topic_id field rather than the returned object. Results pass
	 * from the background step through the topic_id, photo_class_id and photo_class_name fields.
	 */
	private class AsyCommit extends MyAsyncTask {
		protected AsyCommit(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			JSONObject jsonObj = mTopicJsonService.getConfig_defined_strObj();
			if (jsonObj != null) {
				// The cast-free chain expects "TOPIC_CONFIG"; if it is missing, jsonObj
				// becomes null and no topic is created.
				jsonObj = jsonObj.optJSONObject("TOPIC_CONFIG");
				if (jsonObj == null) {
					return mTopicJsonService;
				}
				photo_class_id = jsonObj.optString("photo_class_id");
				photo_class_name = jsonObj.optString("photo_class_name");
				// The first argument is passed empty. The title and content fields were set by
				// commit() before the task started.
				jsonObj = mTopicJsonService.action_topic_create("",
						photo_class_id, content, title);
				if(jsonObj != null) {
					topic_id = jsonObj.optString("topic_id");
				}
			}
			return mTopicJsonService;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (StringUtil.checkStr(topic_id)) {
				ToastUtil.showToast(mActivity, 0, ("提问发表成功~"), true);
			} else {
				ToastUtil.showToast(mActivity, 0, ("提问发表失败~"), true);
			}
		}
	}

	/**
	 * Each value must pass StringUtil.checkStr, title first; a failure toasts and returns without
	 * starting the task.
	 */
	private void commit() {
		title = title_edit.getText().toString();
		content = content_edit.getText().toString();
		if (!StringUtil.checkStr(title)) {
			ToastUtil.showToast(mActivity, 0, ("请输入标题~"), true);
			return;
		}
		if (!StringUtil.checkStr(content)) {
			ToastUtil.showToast(mActivity, 0, ("请输入内容~"), true);
			return;
		}
		new AsyCommit("").execute();
	}

	private void add_dialary_img() {

	}

}
