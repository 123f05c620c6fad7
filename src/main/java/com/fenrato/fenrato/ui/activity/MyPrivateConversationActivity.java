/*
 * Shows a private-message conversation with one other user, polls the server for it every five
 * seconds, and sends new messages. A Timer thread calls loadData, which makes the request
 * synchronously and posts the JSON result to mHandler; handleMessage then replaces
 * conversationList and refreshes the adapter. The start_req flag is shared between loadData and
 * handleMessage so that a tick is skipped while an earlier result is still waiting to be handled.
 * Sending goes through AsySendMsg, which on success appends a local entry with addData until the
 * next poll replaces the list.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.MyPrivateConversationAdapter;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateConversationActivity extends BaseActivity implements android.view.View.OnClickListener, Handler.Callback{
	
	private UserJsonService mUserJsonService;
	private MyPrivateConversationAdapter mAdapter ;
	private String rel_user_face ;
	private String rel_user_nick ;
	private int rel_user_id ;
	private String content ;
	private EditText content_edit ;
	/**
	 * Read from the intent extras; when true, handleMessage closes the screen if the server
	 * reports that sending is not allowed.
	 */
	private boolean isSend ;//默认为false
	private Handler mHandler ;
	private ArrayList<JSONObject> conversationList ;
	private Timer timer ;
	/**
	 * Milliseconds between Timer runs; the first run starts with no delay.
	 */
	private static final int period_time   = 5000 ;//轮询时间
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_private_conversation);
		mUserJsonService = new UserJsonService(mActivity);
		conversationList = new ArrayList<JSONObject>() ;
		
		// Built here so that handleMessage runs on the thread that created it, while loadData
		// posts to it from the Timer's own thread.
		mHandler = new Handler(MyPrivateConversationActivity.this) ;
		initParams();
		initView();
		request_at_fix_rate() ;
	}
	
	private void initParams()
    {
    	Bundle bundle = getIntent().getExtras();
    	if(bundle != null)
    	{
    		rel_user_id = bundle.getInt("rel_user_id") ;
    		rel_user_nick = bundle.getString("rel_user_nick");
    		rel_user_face = bundle.getString("rel_user_face") ;
    		isSend = bundle.getBoolean("isSend");
    	}
    }
	
	private ListView listview ;
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		if(StringUtil.checkStr(rel_user_nick))
		{
			setCentreTextView(rel_user_nick);
		}
		else
		{
			setCentreTextView("");
		}
		
		hideRightTextView();
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter = new MyPrivateConversationAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);
		mAdapter.setParams(rel_user_face);
		findViewById(R.id.send_text).setOnClickListener(this);
		content_edit = (EditText) findViewById(R.id.content_edit);
	}
	
	
	/**
	 * 0 means no poll result is outstanding; 1 means a request was made and its result has not yet
	 * been handled by handleMessage.
	 */
	private int start_req = 0 ;//待请求
	@Override
	protected void loadData()
	{
		super.loadData() ;
		// Ticks that arrive while start_req is still 1 return here without a request; only
		// handleMessage sets it back to 0.
		if(1 != start_req)
		{
			start_req = 1 ;
		}
		else
		{
			return ;
		}
		// Runs synchronously on the calling thread, which is the Timer thread when polling, and
		// hands the result to handleMessage under what 777.
		JSONObject object   = mUserJsonService.my_letter_dialog(rel_user_id,page);
	    android.os.Message msg = new android.os.Message();
	    msg.what = 777;
	    msg.obj = object ;
	    mHandler.sendMessage(msg);//发送这个消息到消息队列中  
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.leftImg:
			finish() ;
			break;
		case R.id.send_text:
			send_content() ;
			break;
		default:
			break;
		}
	}
	
	private boolean hasMoreData = false ;	
	private class AsyLoadData extends MyAsyncTask
	{
		protected AsyLoadData(String text) {
			super(text);
		}
		@Override
		protected Object doInBackground(Object... params)
		{
			start_req = 1 ;
			return mUserJsonService.my_letter_dialog(rel_user_id,page);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			start_req = 0 ;
			JSONObject resultObj = (JSONObject)result ;
			if(resultObj != null)
			{
				JSONObject data = resultObj.optJSONObject("data");
				if(data == null)
				{
					String errstr = resultObj.optString("errstr");
					showToast(""+errstr);
					return ;
				}
				JSONObject my_letter_dialog = resultObj.optJSONObject("my_letter_dialog") ;
				if(my_letter_dialog != null)
				{
					ArrayList<JSONObject> list = JSONUtil.arrayToList(my_letter_dialog.optJSONArray("messages"));		
					if(null != list && list != null && list.size()>0)
					{
						conversationList = list ;
						mAdapter.setData(conversationList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private void send_content()
	{
		// Kept in a field because AsySendMsg sends it and addData later echoes it into the list.
		content = content_edit.getText().toString() ;
		if(StringUtil.checkStr(content))
		{
			new AsySendMsg("").execute();
		}
	}
	
	private class AsySendMsg extends MyAsyncTask
	{
		protected AsySendMsg(String text) {
			super(text);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_letter_send(String.valueOf(rel_user_id), content);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Unboxes the Boolean returned by action_letter_send; a false result only shows the
			// failure toast and keeps the typed text.
			boolean b = (Boolean)result ;
			if(b)
			{
				content_edit.setText("");
				// Appends the sent text locally so it appears at once, without waiting for the
				// next poll.
				addData();
			}
			else
			{
				ToastUtil.showToast(mActivity, 0,"发送失败", true);
			}
		}
	}
	
	public void addData()
	{
		// The entry carries only the current user's id and the text, with empty face, nick and
		// time; the next poll that returns a non-empty message list replaces it.
		JSONObject obj = new JSONObject() ;
		try
		{
			obj.put("user_id", UserData.userId);
			obj.put("user_face", "");
			obj.put("user_nick", "");
			obj.put("time","");
			obj.put("content",content);
			conversationList.add(obj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		mAdapter.setData(conversationList);
		// Scrolls to the newest entry, which is the last index, for example 9 when the list holds
		// 10 messages.
		listview.setSelection(conversationList.size()-1); 
		mAdapter.notifyDataSetChanged();
	}

	/**
	 *每5秒轮询  
	 */
	private void request_at_fix_rate() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override 
			public void run() { 
				// 每次需要执行的代码放到这里面。 
				loadData() ;
			} 
		}; 
		// The first run is immediate, then one every 5000 ms, each on the Timer's background
		// thread.
		timer.scheduleAtFixedRate(task, 0, period_time) ; 
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		switch (msg.what)
		{
		// 刷新消息列表 
		case 777:
			// Clears the in-flight flag so the next Timer tick may request again.
			start_req = 0 ;
			JSONObject resultObj = (JSONObject)msg.obj ;
			if(resultObj != null)
			{
				JSONObject data = resultObj.optJSONObject("data");
				if(data == null)
				{
					String errstr = resultObj.optString("errstr");
					showToast(""+errstr);
					// A response without a data object shows its errstr and closes the
					// conversation.
					mActivity.finish() ;
					return false ;
				}
				JSONObject my_letter_dialog = data.optJSONObject("my_letter_dialog") ;
				if(my_letter_dialog != null )
				{
					int letter_send_allow = my_letter_dialog.optInt("letter_send_allow");
					String letter_deny_tips =  my_letter_dialog.optString("letter_deny_tips");
					// For example, letter_send_allow 0 or 1 with isSend true shows
					// letter_deny_tips and finishes; a value of 2, or isSend false, continues to
					// the message list.
					if(1 >= letter_send_allow && isSend)
					{
						showToast(""+letter_deny_tips);
						mActivity.finish() ;
						return false ;
					}
					ArrayList<JSONObject> list = JSONUtil.arrayToList(my_letter_dialog.optJSONArray("messages"));	
					// An empty or absent messages array leaves the list already on screen
					// unchanged.
					if(null != list && list != null && list.size()>0)
					{
						conversationList = list ;
						mAdapter.setData(conversationList);
						listview.setSelection(conversationList.size()-1); 
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling; without it the Timer would keep calling loadData and posting results
		// after the activity is destroyed.
		timer.cancel();  
        timer = null;  
	}
	
}
