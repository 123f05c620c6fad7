/*
 * Shows a full-screen bottom popup for one comment that offers a reply action and, when the
 * comment's user_id equals UserData.userId, a delete action. Callers build it with an Activity and
 * an anchor view, then must call setParams before showPopu or any tap, because those read user_id,
 * author_nick and input_content. Choosing reply scrolls the optional ScrollView to its end and
 * focuses the caller's EditText with the keyboard. Pressing the IME send key there runs
 * commentSend, which publishes through UserJsonService on an async task. A successful delete or
 * reply starts a refresh of the optional PullToRefreshListView and passes a comment id to the
 * PopuResultListener.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.CommentReplyPublishActiivty;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.KeyboardUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 评论回复或删除弹窗
 */
public class PopuComment implements OnClickListener{
	private static final String TAG = "PopuComment";
	private Activity mActivity;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private View root;
	private View view;
	private TextView reply_nick_text;
	private View jubao_text;
	private UserJsonService mUserJsonService;
	private PullToRefreshListView pull_listview;
	private ScrollView scrollview;
	
	/**
	 * These hold the values passed to setParams. contentComment is filled by commentSend just
	 * before the publish task reads it in the background.
	 */
	private String author_nick,item_id,item_type,comment_id,contentComment,user_id,comment_parent_id;
	private EditText input_content;
	/**
	 * Optional; when null, results show only through the list refresh and toasts.
	 */
	public PopuResultListener mPopuResultListener;
	public PopuComment(Activity activity,View root){
		mActivity = activity;
		this.root = root;
		mInflater = LayoutInflater.from(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		initView();
	}
	
	public void setView(ScrollView scrollview){
		this.scrollview = scrollview;
	}
	
	public void setPullRefreshListview(PullToRefreshListView pull_listview){
		this.pull_listview = pull_listview;
	}
	
	public void setPopuResultListener(PopuResultListener listener){
		mPopuResultListener = listener;
	}
	
	/**
	 * Each call also sets a new editor-action listener on input_content, so the send key always
	 * uses the values from the latest setParams.
	 */
	public void setParams(String author_nick,String item_id,String item_type,String user_id,String comment_id,String comment_parent_id,EditText input_content){
		this.author_nick = author_nick;
		this.input_content = input_content;
		this.item_id = item_id;
		this.item_type = item_type;
		this.comment_id = comment_id;
		this.user_id = user_id;
		this.comment_parent_id = comment_parent_id;
		input_content.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isok = false;
				// Only the IME send action is consumed. Returning false for other actions leaves
				// them to the EditText's normal handling.
				if(actionId == EditorInfo.IME_ACTION_SEND){
	                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	            	commentSend();
	                isok = true;
	            }
				return isok;
			}
        });
	}
	
	private void initView(){
		view = mInflater.inflate(R.layout.popu_comment, null);
		// The window covers the whole screen and is focusable. With the background set in
		// showPopu, the back key and outside touches can close it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setOutsideTouchable(true);
		// A tap on the backdrop around the menu rows goes to the default branch of onClick, which
		// only closes the popup.
		view.setOnClickListener(this);
		reply_nick_text = (TextView)view.findViewById(R.id.reply_nick_text);
		reply_nick_text.setOnClickListener(this);
		jubao_text = view.findViewById(R.id.jubao_text);
		jubao_text.setOnClickListener(this);
	}
	
	public void showPopu(){
		LogUtil.d("showPopu", "showPopu()==user_id is "+user_id+",UserData.userId is "+UserData.userId);
		// setParams must run first, or user_id is null and this call throws. The delete row shows
		// only on an exact id match: "42" vs "42" shows it, "42" vs "7" hides it.
		if(user_id.equals(UserData.userId)){
			jubao_text.setVisibility(View.VISIBLE);
		}else{
			jubao_text.setVisibility(View.GONE);
		}
		reply_nick_text.setText("回复"+author_nick);
		// PopupWindow needs a non-null background to handle outside-touch and back-key dismissal,
		// so one is set before showing.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Every tap closes the popup first, so the chosen action runs after the window is gone.
		dissPopupWindow();
		switch(v.getId()){
		case R.id.jubao_text:
			new AsyDelData(mActivity, "").execute();
			break;
		case R.id.reply_nick_text:
			if(scrollview != null){
				// The scroll is posted so it runs after the current click and any pending layout.
				// The ScrollView is made non-focusable, then scrolled to its bottom.
				scrollview.post(new Runnable(){  
		                @Override  
		                public void run() {  
		                	scrollview.setFocusable(false);
		                	scrollview.setFocusableInTouchMode(false);
		                	scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		                }  
		            });
			}
			input_content.setFocusable(true);
			// The hint only names the author. The reply actually targets comment_id, which
			// AsyPublishComment sends.
			input_content.setHint("回复："+author_nick);
			KeyboardUtil.showKeyboard(mActivity, input_content);
			break;
		default:
			dissPopupWindow();
			break;
		}
	}
	
	/**
	 * Needs a login token; without one it opens LoginActivity and sends nothing. The text is
	 * copied into contentComment before the AsyPublishComment constructor clears the EditText, so
	 * this order keeps what the user typed.
	 */
	protected void commentSend() {
		if(!StringUtil.checkStr(UserData.userToken)){
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		}else{
			contentComment = input_content.getText().toString();
			if(!StringUtil.checkStr(contentComment)){
				ToastUtil.showToast(mActivity, 0, "内容不能为空哟", true);
			}else{
				new AsyPublishComment(mActivity,"").execute();
			}
		}
	}

	private void dissPopupWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 回复点评
	 */
	public void reply_comments(String author_nick,int author_id,int reply_id,int topic_id) {
		if(!StringUtil.checkStr(UserData.userToken)){
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("author_id", author_id);
			bundle.putInt("reply_id", reply_id);
			bundle.putInt("topic_id", topic_id);
			bundle.putString("author_nick", author_nick);
			IntentUtil.activityForward(mActivity, CommentReplyPublishActiivty.class, bundle, false);
		}
	}
	
	private class AsyDelData extends MyAsyncTask{
		protected AsyDelData(Context context, String progressDialogText) {
			super(context, progressDialogText);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread and deletes the comment_id held when the task runs.
			return mUserJsonService.action_comment_del(comment_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The delete service result is unboxed directly as a Boolean; on true the list reloads
			// as after a reply, and the listener is told.
			if(((Boolean)result)){
				if(pull_listview != null){
					pull_listview.setRefreshing(true);
				}
				if(mPopuResultListener != null){
					mPopuResultListener.onPopuResultListener(comment_id+"");
				}	
			}else{
				ToastUtil.showToast(mActivity, 0, "删除失败", true);
			}
		}
	}
	
	private class AsyPublishComment extends MyAsyncTask{

		protected AsyPublishComment(Context context, String progressDialogText) {
			super(context, progressDialogText);
			// This runs on the UI thread when the task is built, after commentSend has copied the
			// text into contentComment.
			input_content.setHint("");
			input_content.setText("");
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// comment_id is the comment being replied to; item_id and item_type identify the item
			// it belongs to.
			return mUserJsonService.publishComment(contentComment,item_id+"",item_type+"",comment_id+"");//回复评论
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "发表评论==result is "+result);
			// A null result shows nothing. A response without data shows its errstr, if that is
			// non-empty. If action_comment_post is present, the success toast shows even when ret
			// is missing.
			if(result != null){
				JSONObject resultObj = (JSONObject)result;
				JSONObject data = resultObj.optJSONObject("data");
				if(data == null){
					String errstr = resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}else{
					JSONObject action_comment_post = data.optJSONObject("action_comment_post");
					if(action_comment_post != null){
						JSONObject ret = action_comment_post.optJSONObject("ret");
						ToastUtil.showToast(mActivity, 0, "回复成功", true);
						if(ret != null){
							// The field comment_id is cleared, and the int declared next holds the
							// new comment's id from ret; the listener gets that int. For example,
							// ret {"comment_id":105} passes "105", and a missing key passes "0".
							comment_id = "";
							int comment_id = ret.optInt("comment_id");
							LogUtil.d(TAG, "回复成功：comment_id is "+comment_id);
							if(pull_listview != null){
								pull_listview.setRefreshing(true);
							}
							if(mPopuResultListener != null){
								mPopuResultListener.onPopuResultListener(comment_id+"");
							}	
						}
					}
				}
			}
		}
	}
	/**
	 * Used for both outcomes: a delete passes the deleted comment's id, a reply passes the new
	 * comment's id.
	 */
	public interface PopuResultListener{
		void onPopuResultListener(String comment_id);
	}
}
