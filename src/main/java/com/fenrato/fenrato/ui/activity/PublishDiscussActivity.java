/*
 * Composes a discussion topic from a title, a body, a category and optional pictures, posts it,
 * then hands the pictures to a background upload service keyed by the new topic's id. The category
 * list is fetched off the main thread, cached copy first, and shown in a one-wheel popup whose
 * pick lands in result(). Pictures arrive either through the ACTION_UPLOADIMG broadcast, which
 * UploadImgReceiver relays to handleMessage through mHandler, or through onActivityResult with
 * request code 2. Both paths fill uploadPicsJSONArray and picsList together and set isHiden, which
 * switches the grid from "tap to add" to "long-press to delete". Uploading starts only after the
 * create call returns a positive topic_id, and the screen then closes.
 */
package com.fenrato.fenrato.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.ui.adapter.DiscussImgGridAdapter;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.PopupOneWheel;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.KeyboardUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表讨论
 */
public class PublishDiscussActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Handler.Callback, PopupOneWheel.ResultListener {

	private static final String TAG = "PublishDiscussActivity";
	private CommunityJsonService mCommunityJsonService;
	private TextView discuss_categ_text;
	private EditText content_edit;
	private EditText title_edit;
	private TakePicUtil mTakePic;
	private int screenW;
	private PopupOneWheel mPopupOneWheel;
	private DiscussImgGridAdapter mAdapter;
	private MyGridView gridview;
	private String title;
	private String content;
	private TopicJsonService mTopicJsonService;
	/**
	 * Picture entries handed to the upload service; onActivityResult builds them as {"pic": path},
	 * and ConfirmListener rebuilds the array from picsList after a delete so both hold the same
	 * entries.
	 */
	private JSONArray uploadPicsJSONArray;
	/**
	 * Raw JSON string taken from the broadcast's "uoload_pic_key" extra before it is parsed into
	 * uploadPicsJSONArray.
	 */
	private String uoload_picJSONArray;
	private ArrayList<JSONObject> uploadStateList;
	private UploadImgReceiver mReceiver;
	private Handler mHandler;
	/**
	 * List form of uploadPicsJSONArray that backs the grid; while isHiden is true, a grid position
	 * is an index into this list.
	 */
	private ArrayList<JSONObject> picsList;
	private static final String ACTION_UPLOADIMG = "com.fenrato.fenrato.img.upload.action.action";
	private LinearLayout root;
	private AlertDialog dialog;
	/**
	 * False while the grid shows its add cell at position 0; true once pictures are set, which
	 * disables adding and enables long-press delete.
	 */
	private boolean isHiden = false;
	/**
	 * Category id taken from the picked entry's "value"; stays 0 if no category was chosen and is
	 * sent as text on commit.
	 */
	private int class_id;
	/**
	 * Id returned by the create call; startUploadService does nothing while it is 0 or below.
	 */
	private int topic_id;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.publish_discuss);
		screenW = ScreenUtil.getWidth(mActivity);
		uploadStateList = new ArrayList<JSONObject>();
		mCommunityJsonService = new CommunityJsonService(mActivity);
		mTopicJsonService = new TopicJsonService(mActivity);
		// Handler bound to this activity as its callback, so receiver messages are handled in
		// handleMessage on the thread that ran onInit.
		mHandler = new Handler(this);
		isHiden = false;
		// The receiver is registered before any picker can be opened, so a picture broadcast
		// cannot arrive before a receiver exists.
		registerReceiver();
		initView();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("发表讨论");
		setRightTextView("发表", this);
		root = (LinearLayout) findViewById(R.id.root);
		discuss_categ_text = (TextView) findViewById(R.id.discuss_categ_text);
		findViewById(R.id.choose_discuss_categ).setOnClickListener(this);
		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		setOnKeyListener(title_edit);
		setOnKeyListener(content_edit);
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setAdapter(mAdapter = new DiscussImgGridAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		gridview.setOnItemLongClickListener(this);
		gridview.setOnItemClickListener(this);
	}

	/**
	 * On any key, the field is made focusable again; returning false lets the EditText still
	 * handle the key itself.
	 */
	private void setOnKeyListener(final EditText editText) {
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				editText.setFocusable(true);
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			// 发表
			commit();
			break;
		case R.id.choose_discuss_categ:
			// 选择讨论分类
			KeyboardUtil.hideBoard(mActivity, root);
			new AsyTopicCategory().execute();
			
			break;

		default:
			break;
		}
	}

	/**
	 * 选择讨论分类
	 * @param result
	 */
	private void choose_discuss_categ(ArrayList<JSONObject> result) {
		// The popup is created once and reused on later taps, with new entries set each time.
		if (mPopupOneWheel == null) {
			mPopupOneWheel = new PopupOneWheel(mActivity);
		}
		LogUtil.d(TAG, "result.size111 is " + result.size());
		// Entries whose "value" is "0", and in the next loop "9", are removed in place before the
		// wheel is filled, so they cannot be picked.
		for (int i = 0; i < result.size(); i++) {
			String value = result.get(i).optString("value");
			LogUtil.d(TAG, "value is " + value);
			if ("0".equals(value)) {
				result.remove(i);
				LogUtil.d(TAG, "value222 is " + value);
			}
		}

		for (int i = 0; i < result.size(); i++) {
			String value = result.get(i).optString("value");
			LogUtil.d(TAG, "value is " + value);
			if ("9".equals(value)) {
				result.remove(i);
				LogUtil.d(TAG, "value222 is " + value);
			}
		}

		LogUtil.d(TAG, "result.size222 is " + result.size());

		// The listener is set before showing, so the choice reaches result(JSONObject).
		mPopupOneWheel.setParams(result);
		mPopupOneWheel.setResultListener(this);
		mPopupOneWheel.showPopupWindow(root);
	}

	/**
	 * 点击上传日记图片
	 */
	private void add_dialary_img() {
		if (mTakePic == null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		// The screen width is passed as both width and height, so pictures are sized to a square
		// that fits across the screen.
		mTakePic.setWH(screenW, screenW);
		mTakePic.setChooseMore(true);
		mTakePic.setBroadCast(true);
		mTakePic.ShowPickDialog();
		
	}

	/**
	 * 发表讨论，保存标题和内容
	 */
	private void commit() {
		// Both texts are copied into fields because AsyCommitTopic reads them later on a
		// background thread; they are sent as typed, empty included.
		title = title_edit.getText().toString();
		content = content_edit.getText().toString();
		new AsyCommitTopic("").execute();
	}

	public void startUploadService() {
		// Nothing is sent when no pictures were picked, or when the create response gave no
		// positive topic_id (optInt returns 0 when the key is missing).
		if (uploadPicsJSONArray == null || topic_id <= 0) {
			return;
		}

		Intent intent = new Intent(mActivity, UploadFileIntentService.class);
		// The service gets the picture list as a JSON string, the upload action name, the topic
		// id, and the name of the key to send that id under.
		intent.putExtra("uoload_pic_key", uploadPicsJSONArray.toString());
		intent.putExtra("uploadUrl", "action_topic_pic_upload");
		intent.putExtra("topic_id", topic_id);
		intent.putExtra("id_key", "topic_id");
		mActivity.startService(intent);
	}

	private void registerReceiver() {
		mReceiver = new UploadImgReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_UPLOADIMG);
		// Registered in onInit and unregistered in onDestroy, so broadcasts reach this screen only
		// while it exists. Not exported, so only this app's broadcasts reach it; before API 33 a
		// permission that only apps signed like this one hold does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, iFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// 广播接收器
	private class UploadImgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive()==action is " + action);
			if (ACTION_UPLOADIMG.equals(action)) {
				// 图片上传的广播
				Bundle b = intent.getExtras();
				// onReceive does no parsing; it forwards the extras to handleMessage as message
				// 222.
				Message msg = new Message();
				msg.obj = b;
				msg.what = 222;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 注销广播
	 */
	private void unRegisterReceiver() {
		// The null check and the reset below make a second call do nothing.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 222:
			Bundle b = (Bundle) msg.obj;
			LogUtil.d(TAG, "显示选择的图片。。。。。b is " + b);
			if (b != null) {
				// Parses the broadcast's picture list, then shows it with the add cell hidden; the
				// grid is refreshed from picsList, not from the JSON string.
				uoload_picJSONArray = b.getString("uoload_pic_key");
				try {
					uploadPicsJSONArray = new JSONArray(uoload_picJSONArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The assignment sets isHiden and passes the same value to the adapter in one
				// step.
				mAdapter.setHiden(isHiden = true);
				picsList = JSONUtil.arrayToList(uploadPicsJSONArray);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	private class AsyTopicCategory extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Cached data is tried first; only a null or empty list triggers a second, uncached
			// request.
			mCommunityJsonService.setNeedCach(true);
			ArrayList<JSONObject> list = mCommunityJsonService.getTopicNavigateList();
			if (list == null || list.size() <= 0) {
				mCommunityJsonService.setNeedCach(false);
				list = mCommunityJsonService.getTopicNavigateList();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			// The wheel opens only with a non-empty list; otherwise a load-failed toast is shown.
			if(result != null && result.size() > 0){
				choose_discuss_categ(result);
				title_edit.setFocusable(true);
				content_edit.setFocusable(true);
			} else {
				ToastUtil.showToast(mActivity, 0, "数据加载失败，请稍后再试", true);
			}
			
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!isHiden){
			// Position 0 is the add cell only while isHiden is false; taps on pictures do nothing.
			if(position == 0){
				add_dialary_img();
			}
		}
		
	}

	@Override
	public void result(JSONObject obj) {
		if(obj != null){
			discuss_categ_text.setText(obj.optString("name")+"");
			// optInt gives 0 when "value" is missing or not a number, so a bad entry leaves
			// class_id at 0.
			class_id = obj.optInt("value");
		}
	}

	/**
	 * Deletes the picture at an index into picsList, which is the grid position (the add cell is
	 * hidden then), and uploads only the pictures left.
	 */
	private class ConfirmListener implements View.OnClickListener {
		int position;

		ConfirmListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (picsList != null) {
				picsList.remove(position);
				// Example: with three pictures and position 1 deleted, picsList keeps entries 0
				// and 2, and the upload array is rebuilt from those two.
				uploadPicsJSONArray = new JSONArray(picsList);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell is shown only until pictures are picked, and cannot be deleted.
		if(isHiden){
			// The dialog's listener keeps the long-pressed position, and the list is changed only
			// when the user confirms.
			dialog = DialogUtil.showConfirmCancleDialog(mActivity, "您确定要删除此张图片吗？", new ConfirmListener(position));
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// A cancelled pick leaves the current pictures as they are.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			String path = mTakePic.getBitmapPath2(data);
			// A single picked picture replaces any earlier selection with a one-entry array.
			uploadPicsJSONArray = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("pic", path);
				
				uploadPicsJSONArray.put(obj);
				
				// A fresh adapter is installed before the data is set, so the grid shows only the
				// new picture, with the add cell hidden.
				gridview.setAdapter(mAdapter = new DiscussImgGridAdapter(mActivity));
				mAdapter.setImgLoad(mImgLoad);
				mAdapter.setHiden(isHiden = true);
				picsList = JSONUtil.arrayToList(uploadPicsJSONArray);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private class AsyCommitTopic extends MyAsyncTask {

		protected AsyCommitTopic(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The category id is sent as a string, and the body and title come from the fields
			// that commit() set.
			return mTopicJsonService.action_topic_create("", class_id + "", content, title);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "AsyCommitTopic==result is " + result);
			// A null result leaves the screen open with its input, so the user can tap publish
			// again.
			if(result != null){
				topic_id = ((JSONObject)result).optInt("topic_id");
				// Sets the shared flag so the community topic list reloads when it is shown again.
				GlobalFlag.need_refresh_community_topic_list = true;
				LogUtil.d(TAG, "commit==topic_id is " + topic_id + ",uploadPicsJSONArray is " + uploadPicsJSONArray);
				ToastUtil.showToast(mActivity, 0, "图片稍后会自动上传~",true);
				startUploadService();
				// The screen closes right after the service starts, so the upload goes on without
				// this activity or its receiver.
				mActivity.finish();
			}
			
		}
		
	}
}
