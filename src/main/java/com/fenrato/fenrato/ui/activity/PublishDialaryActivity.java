/*
 * Lets the user write or edit a diary entry and attach pictures to it. Form values come from
 * intent extras, the date from a DateDialog, and the stage from a PopupOneWheel fed with a section
 * list loaded on a background thread. Pictures arrive either from an upload broadcast or from a
 * camera result. Publishing runs AsyCommitTopic; on success the returned diary_id and the picked
 * picture list go to UploadFileIntentService and the screen closes. The grid shows either server
 * pictures or newly picked local ones, and a long press deletes from whichever list is active.
 */
package com.fenrato.fenrato.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.ui.adapter.DiscussImgGridAdapter;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;
import com.fenrato.fenrato.ui.view.DateDialog;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.PopupOneWheel;
import com.fenrato.fenrato.utils.DialogUtil;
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

/**
 * The activity is itself the click, grid, handler, wheel and date listener, so every callback set
 * in initView and by the pickers comes back to a method here.
 */
public class PublishDialaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Handler.Callback, PopupOneWheel.ResultListener, DateDialog.DateListener{

	private static final String TAG = "PublishDialaryActivity";
	
	private EditText content_edit;
	private TopicJsonService mTopicJsonService;
	private CommunityJsonService mCommunityJsonService;
	/**
	 * Filled by the thread started in initData and stays null until that call returns;
	 * choose_jieduan passes whatever it holds when tapped.
	 */
	private ArrayList<JSONObject> config_diary_section;
	
	private String content;//日记内容
	private String post_date;//日记时间
	/**
	 * section is the value sent to the server, while section_name is only the label shown.
	 */
	private String section,section_name;//日记所属于的阶段
	private int book_id;
	private int diary_id;
	private String uoload_picJSONArray;
	private boolean from_albumCol;//是否从相册选择器传来
	private String picsStr;//从服务器端传来的日记图片
	
	private TextView time_text,jieduan_text;
	private MyGridView gridview;
	
	private int screenW;
	private View root;
	
	private TakePicUtil mTakePic;
	/**
	 * Local pictures handed to the upload service after a successful commit; while null,
	 * startUploadService starts nothing.
	 */
	private JSONArray uploadPicsJSONArray;
	/**
	 * Once non-null, ConfirmListener deletes from this local list instead of asking the server.
	 */
	private ArrayList<JSONObject> picsList;//存放本地添加的所有照片路径
	private DiscussImgGridAdapter mAdapter;
	private ArrayList<JSONObject> server_dialaryPics;//服务器端的日记图片
	private DateDialog mDateDialog;
	private PopupOneWheel mPopupOneWheel;
	private ArrayList<JSONObject> uploadStateList;//上传图片到服务器后返回的对应的图片地址标志
	private android.app.AlertDialog dialog;
	
	//动态注册接收上传成功广播的接收器
	private UploadImgReceiver mReceiver;
	private Handler mHandler;
	/**
	 * Once true, position 0 no longer opens the picker, and grid positions map straight to list
	 * indexes.
	 */
	private boolean isHiden=false;//是否已经隐藏了上传按钮
	 
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.publish_dialary);
		
		uploadStateList=new ArrayList<JSONObject>();
		mCommunityJsonService=new CommunityJsonService(mActivity);
		mTopicJsonService=new TopicJsonService(mActivity);
		mTopicJsonService=new TopicJsonService(mActivity);
		screenW = ScreenUtil.getWidth(mActivity);
		// Built on the main looper with this activity as callback, so broadcasts forwarded by
		// UploadImgReceiver are handled in handleMessage on the main thread.
		mHandler=new Handler(this);
		isHiden=false;
		registerReceiver();
		// initParams must run before initView, because initViewContent reads the fields it sets.
		initParams();
		initView();
		initData();
	}

	/**
	 * The section list is fetched off the main thread; the wheel sees it only if the fetch has
	 * finished before the stage row is tapped.
	 */
	private void initData() {
		new Thread(){
			public void run() {
				config_diary_section=mCommunityJsonService.getConfig_diary_section();
			};
		}.start();
	}

	/**
	 * All extras are optional; without a bundle both ids stay 0, which AsyCommitTopic sends as
	 * empty strings.
	 */
	private void initParams() {
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			book_id=b.getInt("book_id");
			diary_id=b.getInt("diary_id");
			content=b.getString("content");
			post_date=b.getString("post_date");
			section=b.getString("section_value");
			section_name=b.getString("section_name");
			picsStr=b.getString("dialary_picsStr");
			from_albumCol=b.getBoolean("from_albumCol");
		}
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("写日记");
		setRightTextView("发表", this);
		jieduan_text=(TextView) findViewById(R.id.jieduan_text);
		time_text=(TextView) findViewById(R.id.time_text);
		findViewById(R.id.choose_time_ll).setOnClickListener(this);
		findViewById(R.id.choose_jieduan_ll).setOnClickListener(this);
		root=findViewById(R.id.root);
		content_edit=(EditText) findViewById(R.id.content_edit);
		gridview=(MyGridView) findViewById(R.id.gridview);
		gridview.setAdapter(mAdapter=new DiscussImgGridAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		gridview.setOnItemLongClickListener(this);//长按删除图片
		gridview.setOnItemClickListener(this);
		initViewContent();
	}

	private void initViewContent() {
		// Only values that pass StringUtil.checkStr overwrite the layout defaults, and the stage
		// label is shown only when a section value exists.
		if(StringUtil.checkStr(content)){
			content_edit.setText(content);
		}
		if(StringUtil.checkStr(post_date)){
			time_text.setText(post_date);
		}
		if(StringUtil.checkStr(section)){
			jieduan_text.setText(section_name);
		}
		
		// Server pictures are shown only when the string parses as a non-empty JSON array; on a
		// parse error the stack trace is printed and server_dialaryPics stays null.
		if(StringUtil.checkStr(picsStr)){
			try {
				JSONArray picArray=new JSONArray(picsStr);
				if(picArray.length()>0){
					mAdapter.setData(server_dialaryPics=JSONUtil.arrayToList(picArray));
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			this.finish();
			break;
		case R.id.rightText:
			commit();
			break;
		case R.id.choose_time_ll:
			choose_time();
			break;
		case R.id.choose_jieduan_ll:
			choose_jieduan();
			break;
		default:
			break;
		}
	}

	private void choose_jieduan() {
		if(mPopupOneWheel==null){
			mPopupOneWheel=new PopupOneWheel(mActivity);
		}
		// Params are set again on every open, so a section list that loaded late is used the next
		// time the wheel is shown.
		mPopupOneWheel.setParams(config_diary_section);
		mPopupOneWheel.setResultListener(this);
		mPopupOneWheel.showPopupWindow(root);
	}

	private void choose_time() {
		if(mDateDialog==null){
			mDateDialog=new DateDialog(mActivity);
		}
		mDateDialog.setDateListener(this);
		mDateDialog.showDatePickerDialog();
	}

	private void commit() {
		// Content is read fresh from the edit box and may be empty; only date and then section are
		// required, checked in that order.
		content=content_edit.getText().toString();
		if(!StringUtil.checkStr(post_date)){
			ToastUtil.showToast(mActivity, 0, "请选择时间", true);
			return;
		}
		if(!StringUtil.checkStr(section)){
			ToastUtil.showToast(mActivity, 0, "请选择阶段", true);
			return;
		}
		new AsyCommitTopic("").execute();
	}
	
	private class AsyCommitTopic extends MyAsyncTask{

		protected AsyCommitTopic(String title) {
			super(title);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			String b_id="";
			// Ids of 0 or less become empty strings, so book_id 0 sends "" and book_id 15 sends
			// "15".
			if(book_id>0){
				b_id=book_id+"";
			}
			String d_id="";
			if(diary_id>0){
				d_id = diary_id+"";
			}
			return mTopicJsonService.action_diary_create(b_id, content, post_date, section, d_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "commit==result is "+result);
			if(result!=null){
				JSONObject resultObj=(JSONObject) result;
				JSONObject data=resultObj.optJSONObject("data");
				if(data==null){
					String errstr=resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr+"", true);
					}
				}else{
					JSONObject action_diary_create=data.optJSONObject("action_diary_create");
					diary_id=action_diary_create.optInt("diary_id");
					// The global flag is set to from_albumCol, so it is true only when the screen
					// was opened from the album chooser.
					GlobalFlag.need_refresh_community_topic_list=from_albumCol;
					ToastUtil.showToast(mActivity, 0, "图片稍后会自动上传~", true);
					LogUtil.d(TAG, "commit==topic_id is "+diary_id);
					
					// The upload is started before finish so it carries the diary_id just
					// returned; the service then runs apart from this activity.
					startUploadService();
					mActivity.finish();
				}
			}
		}
	}

	/**
	 * 后台开启上传图片服务
	 */
	public void startUploadService(){
		LogUtil.d(TAG, "上传图片==startUploadService()==uploadPicsJSONArray is "+uploadPicsJSONArray+",diary_id is "+diary_id);
		// Needs both a picked picture list and a positive diary_id, so editing a diary without
		// picking pictures uploads nothing.
		if(uploadPicsJSONArray!=null && diary_id>0){
			Intent mService=new Intent(mActivity, UploadFileIntentService.class);
			mService.putExtra("uoload_pic_key", uploadPicsJSONArray.toString());
			mService.putExtra("uploadUrl", "action_diary_pic_upload");
			mService.putExtra("topic_id", diary_id);
			mService.putExtra("id_key", "diary_id");
			mActivity.startService(mService);
		}
	}
	
	// 接收上传图片服务成功后的广播
	private void registerReceiver() {
		mReceiver = new UploadImgReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.fenrato.fenrato.img.upload.action.action");
		// Not exported means only broadcasts from this app reach it. Before API 33 the same is
		// done with a permission that only apps signed like this one hold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, iFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void unRegisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}
	private class UploadImgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive()==action is " + action);
			if ("com.fenrato.fenrato.img.upload.action.action".equals(action)) {
				Bundle b = intent.getExtras();
				// The extras travel as the message object with what 222, the code handleMessage
				// matches.
				Message msg = new Message();
				msg.obj = b;
				msg.what = 222;
				 //在主线程中处理消息
				 mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 222:
			//显示选择的图片
			Bundle b=(Bundle) msg.obj;
			LogUtil.d(TAG, "显示选择的图片。。。。。b is "+b);
			if(b!=null){
				uoload_picJSONArray=b.getString("uoload_pic_key");
				try {
					uploadPicsJSONArray=new JSONArray(uoload_picJSONArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A fresh adapter replaces the one showing server pictures, so the grid now lists
				// only the picked pictures, and picsList becomes the list that deletes act on.
				gridview.setAdapter(mAdapter=new DiscussImgGridAdapter(mActivity));
				mAdapter.setImgLoad(mImgLoad);
				mAdapter.setHiden(isHiden=true);//选择完图片后就隐藏了添加按钮
				mAdapter.setData(picsList=JSONUtil.arrayToList(uploadPicsJSONArray));
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens the picker only while the add slot is still shown.
		if(!isHiden && position==0){
			add_dialary_img();
		}
	}
	private void add_dialary_img() {
		if (mTakePic == null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		mTakePic.setWH(screenW, screenW);
		mTakePic.setChooseMore(true);
		mTakePic.setBroadCast(true);
		mTakePic.ShowPickDialog();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// While the add slot is shown it is position 0, so grid position p maps to list index p-1
		// and a long press on position 0 is consumed without a dialog.
		if(isHiden||position>0){
			dialog=DialogUtil.showConfirmCancleDialog(mActivity,"您确定要删除此张图片吗？", new ConfirmListener(isHiden?position:position-1));
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private class ConfirmListener implements View.OnClickListener{
		int position;
		ConfirmListener(int p){
			position=p;
		}

		@Override
		public void onClick(View v) {
			// With local pictures, the upload array is rebuilt from the list so a removed picture
			// is not uploaded; for example [a,b,c] with position 1 becomes [a,c].
			if(picsList!=null){
				picsList.remove(position);
				uploadPicsJSONArray=new JSONArray(picsList);
				mAdapter.setData(picsList);
				mAdapter.notifyDataSetChanged();
			}else{
				// Otherwise the delete goes to the server, and the shown list changes only after
				// the server confirms.
				if(server_dialaryPics!=null && server_dialaryPics.size()>0){
					new AsyDelServerImg("", position).execute();
				}
			}
		}
	}
	private class AsyDelServerImg extends MyAsyncTask{

		int position;
		protected AsyDelServerImg(String title,int p) {
			super(title);
			position=p;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// The picture id is read from the entry at the position captured when the dialog was
			// opened.
			JSONObject obj=server_dialaryPics.get(position);
			return mTopicJsonService.action_diary_pic_del(obj.optString("id"));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				JSONObject resultObj=(JSONObject) result;
				JSONObject data=resultObj.optJSONObject("data");
				if(data==null){
					ToastUtil.showToast(mActivity, 0, "删除失败", true);
				}else{
					JSONObject detailObj=data.optJSONObject("action_diary_pic_del");
					// The picture is removed only when the response carries action_diary_pic_del;
					// a null result or missing entry leaves the grid unchanged.
					if(detailObj!=null){
						server_dialaryPics.remove(position);
						mAdapter.setData(server_dialaryPics);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void result(JSONObject obj) {
		if(obj!=null){
			// The item's value becomes the section sent on commit; an item with value 3 sets
			// section to "3".
			int value=obj.optInt("value");
			String name=obj.optString("name");
			jieduan_text.setText("阶段："+name);
			section=value+"";
		}
	}

	@Override
	public void dateResult(Bundle date) {
		if(date!=null){
			int year=date.getInt("year");
			int monthOfYear=date.getInt("monthOfYear");
			int dayOfMonth=date.getInt("dayOfMonth");
			time_text.setText("时间："+year+"年"+monthOfYear+"月"+dayOfMonth+"日");
			// Parts are joined without zero padding, so month 3 and day 7 end in "-3-7";
			// monthOfYear is used exactly as DateDialog delivers it.
			post_date=year+"-"+monthOfYear+"-"+dayOfMonth;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 is handled as a single picture, replacing any earlier picked list with a
		// one-element array holding the path under the key pic.
		case 2:
			if(resultCode!=Activity.RESULT_OK){
				break;
			}
			String pathFromTakePic = mTakePic.getBitmapPath2(data);
			uploadPicsJSONArray=new JSONArray();
			JSONObject obj=new JSONObject();
			try {
				obj.put("pic", pathFromTakePic);
				uploadPicsJSONArray.put(obj);
				// As in handleMessage, the adapter is rebuilt with the add slot hidden, so local
				// deletes and the upload now use this one-picture list.
				gridview.setAdapter(mAdapter=new DiscussImgGridAdapter(mActivity));
				mAdapter.setImgLoad(mImgLoad);
				mAdapter.setHiden(isHiden=true);//选择完图片后就隐藏了添加按钮
				mAdapter.setData(picsList=JSONUtil.arrayToList(uploadPicsJSONArray));
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
}
