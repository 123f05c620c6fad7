/*
 * Shows one renovation diary entry with its pictures and comments, and lets a signed-in user post
 * a comment on it. onInit reads diary_id from the launching intent and finds the views. Each
 * onResume starts AsyLoadData, whose result bindViewData spreads into the title, text, scaled
 * pictures and a rebuilt comment list. commentSend and AsyPublishComment post a comment, and a
 * successful post reloads the page through initData, as does a reply sent from the PopuComment
 * popup.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.PopuComment;
import com.fenrato.fenrato.ui.view.PopuComment.PopuResultListener;
import com.fenrato.fenrato.ui.view.PopuEditDel;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人装修日记详情
 * 
 */
public class DecratedDialaryDetailActivity extends BaseActivity implements OnClickListener{
	
	private static final String TAG = "DecratedDialaryDetailActivity";
	/**
	 * Set in initParams from the "diary_id" extra; it stays 0 when the intent has no extras.
	 */
	private int diary_id;//日记ID
	
	private CommunityJsonService mCommunityJsonService;
	private UserJsonService mUserJsonService;
	private View root;
	private ScrollView scrollView;
	private TextView title_text,desc_text,text2,text2_more;
	private LinearLayout img_group,comment_group;
	
	private EditText input_content;
	private CircularImage head_img;
	private PopuComment mPopuComment;
	private PopuEditDel mPopuEditDel;
	/**
	 * content, section_name, section_value, post_date and picsStr hold the last loaded diary and
	 * are handed to the edit popup; contentComment is the input text captured when a comment is
	 * sent.
	 */
	private String content;//日记内容
	private String contentComment;
	private String section_name,section_value,post_date,picsStr;
	
	/**
	 * Pixel width every diary picture is drawn at, computed once in onInit.
	 */
	private int showW;
	private String author_id;//作者ID
	/**
	 * Collection id from the last load, passed to the more-comments screen.
	 */
	private int col_id;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.decrated_dialary_detail);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		// Screen width minus four 10dp gaps; e.g. a 1080px screen where 10dp is 30px gives 960.
		showW = ScreenUtil.getWidth(mActivity)-DisplayUtil.dipToPixel(10)*4;
		// initParams runs before the first onResume, so diary_id is already set when the first
		// load starts.
		initParams();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means returning from login, editing or the comments screen
		// shows fresh data.
		initData();
	}
	private void initParams(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the key is absent.
			diary_id = bundle.getInt("diary_id");
		}
	}
	

	private void initData() {
		new AsyLoadData("").execute();
	}

	
	private void initView() {
		
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("日记详情");
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		root = findViewById(R.id.root);
		// Kept hidden until a load returns a non-null result, so an empty layout is never shown
		// first.
		root.setVisibility(View.INVISIBLE);
		
		title_text= (TextView) findViewById(R.id.title_text);
		desc_text= (TextView) findViewById(R.id.desc_text);
		
		text2= (TextView) findViewById(R.id.text2);
		text2_more= (TextView) findViewById(R.id.text2_more);
		img_group=(LinearLayout) findViewById(R.id.img_group);
		comment_group=(LinearLayout) findViewById(R.id.comment_group);
		
		head_img=(CircularImage) findViewById(R.id.head_img);
		input_content=(EditText) findViewById(R.id.input_content);
		findViewById(R.id.like_up_ll).setVisibility(View.GONE);
		
		input_content.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's send action is handled; commentSend repeats the login check
				// itself.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if(!StringUtil.checkStr(UserData.userToken)){//没有登录，登录
						IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
					}else{
						commentSend();
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		
	}
	
	/**
	 * Reads collection_diary_detail.diary and collection_diary_comments from the response; any
	 * missing object or array is skipped without an error.
	 */
	public void bindViewData(JSONObject result) {
		JSONObject collection_diary_detail = result.optJSONObject("collection_diary_detail");
		if (collection_diary_detail != null) {
			JSONObject diary = collection_diary_detail.optJSONObject("diary");
			if(diary!=null){
				int diary_id= diary.optInt("diary_id");
				section_name = diary.optString("section_name");
				section_value = diary.optString("section_value");
				content = diary.optString("content");
				post_date = diary.optString("post_date");
				
				title_text.setText(section_name+"");
				desc_text.setText(content+"");
				
				col_id = diary.optInt("col_id");//收藏ID
				
				author_id = diary.optString("author_id");//作者ID
				// Only when the diary's author id equals the signed-in user id does the right
				// button appear; its click reaches edit_del through the rightImg case.
				if(author_id.equals(UserData.userId)){
					setRightBtnBg(R.drawable.more_gray,this);
				}
				JSONArray pics = diary.optJSONArray("pics");
				if(pics!=null){
					// Kept as JSON text so edit_del can pass the picture list to the edit popup.
					picsStr=pics.toString();
					// Cleared first so each reload replaces the pictures rather than adding to
					// them.
					img_group.removeAllViews();
					for (int i = 0; i < pics.length(); i++) {
						JSONObject picObj = pics.optJSONObject(i);
						int id= picObj.optInt("id");
						String pic= picObj.optString("pic");
						int pic_width= picObj.optInt("pic_width");
						int pic_height= picObj.optInt("pic_height");
						

						// Scales the picture to the fixed display width, keeping its aspect ratio;
						// e.g. showW 1000, pic 800x600 gives showh 750. A pic_width of 0 or
						// missing leaves the height to wrap the loaded image.
						int showh= pic_width>0 ? (showW*pic_height)/pic_width : LayoutParams.WRAP_CONTENT;
						
						View view = mInflater.inflate(R.layout.browser_img_item, null);
						// This root is the item layout's own view and shadows the activity field
						// inside the loop.
						RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
						root.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
						RecyclingImageView xiangce_img = (RecyclingImageView) view.findViewById(R.id.xiangce_img);
						LayoutParams params = new LayoutParams(
								showW,
								showh);
						// Puts a 10dp gap above every picture except the first.
						if(i>=1){
							params.topMargin=DisplayUtil.dipToPixel(10);
						}
						xiangce_img.setLayoutParams(params);
						
						mImgLoad.loadImg(xiangce_img, pic, R.drawable.default_list_pic);
						
						xiangce_img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// Each picture opens the browser with the whole picture array,
								// using "pic" as the key for each image URL.
								bundle.putString("jsonArrayImgStr", pics.toString());
								bundle.putString("pic_key", "pic");
								IntentUtil.activityForward(mActivity, BrowseImgActivity.class, bundle, false);
							}
						});
						
						img_group.addView(view);
						
					}
				}
			}
		}
		
		//收藏-装修日记-评论列表
		JSONObject collection_diary_comments = result.optJSONObject("collection_diary_comments");
		showComment(collection_diary_comments);
		
	}
	
	/**
	 * Rebuilds the comment rows; the header count is the number of comments in the response.
	 */
	private  void showComment(JSONObject collection_diary_comments) {
		if (collection_diary_comments != null) {
			JSONArray comments = collection_diary_comments.optJSONArray("comments");
			if(comments!=null){
			
				int length =comments.length();
				text2.setText("评论（"+length+"）");
				// The more-comments link gets its click listener only when at least one comment
				// came back.
				if(length>0){
					text2_more.setOnClickListener(this);
				}
				
				// Cleared each time so a reload does not duplicate rows.
				comment_group.removeAllViews();
				
				for (int i = 0; i < comments.length(); i++) {
					final JSONObject jsonObject = comments.optJSONObject(i);
					int comment_id= jsonObject.optInt("comment_id");
					int item_id= jsonObject.optInt("item_id");
					
					int author_type= jsonObject.optInt("author_type");
					String author_nick= jsonObject.optString("author_nick");
					String author_face= jsonObject.optString("author_face");
					final String content= jsonObject.optString("content");
					String create_time= jsonObject.optString("create_time");
					
					View view = mInflater.inflate(R.layout.detail_comment_list_item, null);
					View item_root=view.findViewById(R.id.item_root);
					CircularImage head_img=(CircularImage) view.findViewById(R.id.head_img);
					TextView nick=(TextView) view.findViewById(R.id.nick);
					TextView mark_text=(TextView) view.findViewById(R.id.mark_text);
					TextView comment_text=(TextView) view.findViewById(R.id.comment_text);
					TextView time_text=(TextView) view.findViewById(R.id.time_text);
					
					// An author_type of 1 shows the mark badge; any other value hides it.
					if(author_type==1){
						mark_text.setVisibility(View.VISIBLE);
					}else{
						mark_text.setVisibility(View.GONE);
					}
					
					mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
					
					head_img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Author values are read from the comment's JSON when the avatar is
							// clicked.
							int author_type= jsonObject.optInt("author_type");
							int author_id= jsonObject.optInt("author_id");
							IntentUtil.forwardWitchSpaceActivity(mActivity,author_type,author_id);
						}
					});
					
					item_root.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final String author_nick= jsonObject.optString("author_nick");
							final int item_id= jsonObject.optInt("item_id");
							final int author_id= jsonObject.optInt("author_id");
							// The reply popup is created once and reused; its target, listener and
							// parameters are reset on every click.
							if(mPopuComment==null){
								mPopuComment = new PopuComment(mActivity,findViewById(R.id.root));
							}
							mPopuComment.setView(scrollView);
							// The comment's nick, item id, author id and comment_id go to the
							// popup, with "5" as the type, which matches the type publishComment
							// sends.
							mPopuComment.setParams(author_nick, item_id+"", "5", author_id+"", jsonObject.optString("comment_id"), "",input_content);
							mPopuComment.setPopuResultListener(new PopuResultListener() {
								
								@Override
								public void onPopuResultListener(String result) {
									// A non-empty result from the popup reloads the whole page.
									if(StringUtil.checkStr(result)){
										initData();
									}
								}
							});
							mPopuComment.showPopu();
						}
					});
					
					
					nick.setText(author_nick+"");
					comment_text.setText(content+"");
					time_text.setText(create_time+"");
					
					comment_group.addView(view);
				}
			}
		}
	}
	
	
	
	/**
	 * Runs the detail request in doInBackground; onPostExecute then binds the result.
	 */
	private class AsyLoadData extends MyAsyncTask{
		protected AsyLoadData(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... params) {
			// A diary_id of 0 or below is sent as an empty string.
			return mCommunityJsonService.collection_diary_detail((diary_id>0?diary_id+"":""));
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On a null result the content stays invisible and nothing is bound.
			if(result!=null){
				root.setVisibility(View.VISIBLE);
				
				// This head_img is the field, the signed-in user's avatar by the input, not a
				// comment row's avatar.
				mImgLoad.loadImg(head_img, UserData.user_head, R.drawable.head_pic_default);
				
				bindViewData((JSONObject) result);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// leftImg is the back button registered in initView, rightImg the author-only button,
		// text2_more the comments link.
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.text2_more:
			Bundle b2 = new Bundle();
			b2.putInt("col_id", col_id);
			IntentUtil.activityForward(mActivity, DetaiToMoreCommentActivity.class, b2, false);
			break;
		case R.id.rightImg:
			edit_del();
			break;
		}
	}
	
	private void edit_del() {
		// Created once on first use, anchored to the activity's content root.
		if(mPopuEditDel==null){
			mPopuEditDel = new PopuEditDel(mActivity,root);
		}
		// section_name, section_value, post_date, content and picsStr come from the last
		// bindViewData; if nothing has loaded yet they are still null.
		mPopuEditDel.setParams(diary_id, section_name, section_value, post_date, content,picsStr);
		mPopuEditDel.showPopu();
	}
	
	private class AsyPublishComment extends MyAsyncTask{
		protected AsyPublishComment(String title) {
			super(title);
			// The constructor runs on the caller's thread before execute, so the input is cleared
			// once commentSend has already copied its text into contentComment.
			input_content.setText("");
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Posts contentComment against diary_id with type "5".
			return mUserJsonService.publishComment(contentComment,diary_id+"","5","0");
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG,"发表评论==result is "+result);
			if(result != null){
				JSONObject resultObj= (JSONObject) result;
				JSONObject data= resultObj.optJSONObject("data");
				// A response without "data" counts as a failure; its errstr is shown only if it is
				// non-empty.
				if(data==null){
					String errstr = resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}else{
					
					JSONObject action_comment_post= data.optJSONObject("action_comment_post");
					if(action_comment_post!=null){
						JSONObject ret= action_comment_post.optJSONObject("ret");
						// The success toast appears whenever action_comment_post is present, but
						// the page reloads only when it also holds "ret".
						ToastUtil.showToast(mActivity, 0, "回复成功", true);
						if(ret!=null){
							int comment_id= ret.optInt("comment_id");
							LogUtil.d(TAG, "回复成功：comment_id is "+comment_id);
							initData();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Signed-out users go to login; otherwise an empty input shows a toast and nothing is sent.
	 */
	protected void commentSend(){
		if(!StringUtil.checkStr(UserData.userToken)){//没有登录，登录
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		}else{
			contentComment = input_content.getText().toString();
			if(!StringUtil.checkStr(contentComment)){
				ToastUtil.showToast(mActivity, 0, "内容不能为空哟", true);
			}else{
				new AsyPublishComment("").execute();
			}
		}
	}
}
