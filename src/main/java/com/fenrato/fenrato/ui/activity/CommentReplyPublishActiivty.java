/*
 * Lets the user write either a reply to a comment or a response to a topic, optionally attach one
 * set of pictures, and publish it. The launching Intent sets the mode and ids, publish runs
 * AsyPublishComment in the background, and on success the returned topic_id is handed to
 * UploadFileIntentService with the selected pictures before the screen closes. Pictures arrive
 * either through onActivityResult or through a broadcast that UploadImgReceiver forwards to
 * handleMessage as message 222. Both paths rebuild uploadPicsJSONArray and picsList and set
 * isHiden, which locks the grid against further picking.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.ui.adapter.DiscussImgGridAdapter;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyPublishActiivty extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {

	private static final String TAG = "CommentReplyPublishActiivty";

	private TopicJsonService mTopicJsonService;

	private EditText content_edit;

	/**
	 * Snapshot of the editor text taken when publish is tapped; the background task sends this
	 * value.
	 */
	private String input_content;

	private View bottom_ll;

	private MyGridView gridview;

	private TakePicUtil mTakePic;

	private int screenW;

	private ArrayList<JSONObject> picsList;

	private DiscussImgGridAdapter mAdapter;

	private String uoload_picJSONArray;

	/**
	 * Each entry is an object with a "pic" path; a non-null array means pictures wait to be
	 * uploaded after publishing.
	 */
	private JSONArray uploadPicsJSONArray;

	/**
	 * Starts as the Intent value and is overwritten by the topic_id in the server response, which
	 * is the id the upload service receives.
	 */
	private int topic_id;

	private int reply_id;

	private int author_id;

	private String author_nick;

	private boolean isReply;

	private Handler mHandler;

	private UploadImgReceiver mReceiver;

	/**
	 * Once true, grid taps are ignored, so the picker opens at most once per selection.
	 */
	private boolean isHiden = false; // 是否隐藏 图片选择器

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.comment_reply_publish);
		screenW = ScreenUtil.getWidth(mActivity);
		mTopicJsonService = new TopicJsonService(mActivity);
		mHandler = new Handler(this);
		isHiden = false;
		// Registered first so a picture broadcast can reach the handler from the start; onDestroy
		// undoes it.
		registerReceiver();
		initParams();
		initView();
	}

	/**
	 * 初始化参数
	 */
	private void initParams() {
		// With no extras every id stays 0 and isReply stays false, so the screen runs in response
		// mode.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			author_id = mBundle.getInt("author_id");
			reply_id = mBundle.getInt("reply_id");
			topic_id = mBundle.getInt("topic_id");
			author_nick = mBundle.getString("author_nick");
			isReply = mBundle.getBoolean("isReply");
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 标题栏
		setLeftBtnBg(R.drawable.back_selected, this);
		if (isReply) {
			setCentreTextView("回复");
		} else {
			setCentreTextView("回应");
		}
		setRightTextView("发表", this);

		// 内容编辑
		content_edit = (EditText) findViewById(R.id.content_edit);
		if (isReply) {
			if (StringUtil.checkStr(author_nick)) {
				content_edit.setHint("回复@" + author_nick + ":");
			} else {
				content_edit.setHint("回复：");
			}
		} else {
			content_edit.setHint("回应：");
		}

		bottom_ll = findViewById(R.id.bottom_ll);
		// Replies hide the picture area, so only responses can attach images.
		if (isReply) {
			bottom_ll.setVisibility(View.GONE);
		}
		gridview = (MyGridView) findViewById(R.id.gridview);
		// Assigning inside the call keeps mAdapter and the grid's adapter the same object, which
		// the later setData calls rely on.
		gridview.setAdapter(mAdapter = new DiscussImgGridAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		gridview.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		// 发表
		case R.id.rightText:
			commentSend();
			break;
		default:
			break;
		}
	}

	/**
	 * 发表 评论
	 */
	protected void commentSend() {
		input_content = content_edit.getText().toString();
		if (!StringUtil.checkStr(input_content)) {
			ToastUtil.showToast(mActivity, 0, "内容不能为空哟", true);
		} else {
			// The task gets an empty title; text that fails StringUtil.checkStr never reaches it.
			new AsyPublishComment("").execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only position 0 opens the picker, and only while the grid is not locked.
		if (!isHiden) {
			if (position == 0) {
				add_dialary_img();
			}
		}

	}

	/**
	 * 选择图片
	 */
	private void add_dialary_img() {
		if (mTakePic == null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		// Screen width is passed for both dimensions, e.g. 1080 and 1080 on a 1080-pixel-wide
		// display.
		mTakePic.setWH(screenW, screenW);
		mTakePic.setChooseMore(true);
		mTakePic.setBroadCast(true);
		mTakePic.ShowPickDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode != RESULT_OK) {
				break;
			}
			// For request code 2 with RESULT_OK, the selection is replaced by a new array holding
			// one {"pic": path} object.
			String pathFromTakePic = mTakePic.getBitmapPath2(data);
			uploadPicsJSONArray = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("pic", pathFromTakePic);
				uploadPicsJSONArray.put(obj);
				// A fresh adapter is set before loading data, so the grid shows only the new
				// picture.
				gridview.setAdapter(mAdapter = new DiscussImgGridAdapter(
						mActivity));
				mAdapter.setImgLoad(mImgLoad);
				isHiden = true;
				mAdapter.setHiden(isHiden);
				picsList = JSONUtil.arrayToList(uploadPicsJSONArray);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 启动上传服务
	 */
	public void startUploadService() {
		// Needs both a selection and a positive topic id; the service gets the array as a JSON
		// string, the endpoint name, the id, and the name of the key the id is sent under.
		if (uploadPicsJSONArray != null && topic_id > 0) {
			// 先创建Intent
			Intent mIntent = new Intent(mActivity,
					UploadFileIntentService.class);
			// 上传图片的 内容JSONArray
			mIntent.putExtra("uoload_pic_key", uploadPicsJSONArray.toString());
			mIntent.putExtra("uploadUrl", "action_topic_pic_upload");
			// Topic id
			mIntent.putExtra("topic_id", topic_id);
			// 此处提示 图片对应的 Topic Id的key
			mIntent.putExtra("id_key", "topic_id");
			// 启动服务
			mActivity.startService(mIntent);
		}
	}

	/**
	 * 图片选择 好的 Handler
	 */
	@Override
	public boolean handleMessage(Message mmsg) {
		// Code 222 comes only from UploadImgReceiver; other codes fall through to return false.
		switch (mmsg.what) {
		case 222:
			Bundle b = (Bundle) mmsg.obj;
			LogUtil.d(TAG, "显示选择的图片。。。。。b is " + b);
			if (b != null) {
				uoload_picJSONArray = b.getString("uoload_pic_key");
				try {
					// If parsing fails, the previous array value is kept and still passed to
					// arrayToList below.
					uploadPicsJSONArray = new JSONArray(uoload_picJSONArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isHiden = true;
				mAdapter.setHiden(isHiden);
				picsList = JSONUtil.arrayToList(uploadPicsJSONArray);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		// Returning false leaves the message to the Handler's own handleMessage, which is not
		// overridden here.
		return false;
	}

	/**
	 * 发送评论
	 */
	private class AsyPublishComment extends MyAsyncTask {

		protected AsyPublishComment(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Replies go to the comment endpoint with reply_id and author_id; responses send all
			// three ids plus the content. Ids travel as decimal strings, e.g. 42 becomes "42".
			if (isReply) {
				return mTopicJsonService.action_topic_comment_create(
						input_content, reply_id + "", author_id + "");
			} else {
				return mTopicJsonService.action_topic_create2(author_id + "",
						reply_id + "", topic_id + "", input_content);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "发表评论==isReply is " + isReply + ",result is " + result);
			// A null result shows nothing and keeps the screen open for another try.
			if (result != null) {
				JSONObject resultObj = (JSONObject) result;
				JSONObject data = resultObj.optJSONObject("data");
				// Without "data", the server's errstr is shown if present, otherwise a generic
				// failure message.
				if (data == null) {
					String errstr = resultObj.optString("errstr");
					if (StringUtil.checkStr(errstr)) {
						ToastUtil.showToast(mActivity, 0, errstr, true);
					} else {
						ToastUtil.showToast(mActivity, 0, "回应失败", true);
					}
				} else {
					JSONObject action_topic_create = data
							.optJSONObject("action_topic_create");
					// The success object is read from a key that depends on the mode; if it is
					// absent, nothing happens and the screen stays open.
					if (isReply) {
						action_topic_create = data
								.optJSONObject("action_topic_comment_create");
					}
					if (action_topic_create != null) {
						// optInt yields 0 when the key is missing, and a 0 id makes
						// startUploadService skip the upload.
						topic_id = action_topic_create.optInt("topic_id");
						String s = isReply ? "回复成功" : "回应成功";
						ToastUtil.showToast(mActivity, 0, s + "", true);
						GlobalFlag.need_refresh_topic_detail = true;
						// Called after topic_id is updated so the pictures go with the new topic;
						// the service runs on its own, so finishing right after does not stop it.
						startUploadService();
						mActivity.finish();
					}
				}

			}
		}

	}

	// ###########################################################################广播接收者 start
	/**
	 * 图片上传 的 广播接收者
	 * 
	 */
	private class UploadImgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive()==action is " + action);
			// Only this exact action is forwarded; its extras Bundle, carrying "uoload_pic_key",
			// becomes the message object.
			if ("com.fenrato.fenrato.img.upload.action.action".equals(action)) {
				Bundle b = intent.getExtras();
				Message msg = new Message();
				msg.obj = b;
				msg.what = 222;
				// Handing the Bundle to mHandler keeps all adapter updates inside handleMessage.
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 注册 图片上传 的 广播接收者
	 */
	private void registerReceiver() {
		mReceiver = new UploadImgReceiver();
		// 图片上传 的 广播接收者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.fenrato.fenrato.img.upload.action.action");
		// Not exported, so only this app's broadcasts reach it; before API 33 a permission that
		// only apps signed like this one hold does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, iFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * 解除注册 图片上传 的 广播接收者
	 */
	private void unRegisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		// Cleared so a second call does not try to unregister the same receiver again.
		mReceiver = null;
	}

	// ###########################################################################广播接收者 end

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onInit.
		unRegisterReceiver();
	}

}
