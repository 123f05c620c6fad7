/*
 * Shows one discussion topic: it loads the topic's JSON in the background and builds the title,
 * pictures, replies with their nested comments, and related topics from it. Loading starts in
 * onInit, on pull-to-refresh, and on resume when a global flag is set. Each load goes through
 * AsyLoadData, which fetches the detail and the liked-reply ids, then calls bindViewData on the UI
 * thread. Per-reply like toggles run through AsyDianzan, which keeps each reply JSON object's
 * "liking" field in step with the server. Reply, login and share actions either open other
 * activities or show popups.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.TopicJsonService;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.PopuSort;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sydatro.PopupShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited mActivity, mInflater, mImgLoad and MyAsyncTask from BaseActivity; the click
 * handler serves the back, sort, share and bottom-reply views.
 */
public class DiscussingDetailsActivity extends BaseActivity implements OnClickListener{

	private static final String TAG ="DiscussingDetailsActivity";
	private View body_ll;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private PopuSort mPopuSort;
	private TopicJsonService mTopicJsonService;
	private View root;
	/**
	 * Read from the "comment_id" extra; related-topic clicks start this activity again with that
	 * same key.
	 */
	private int topic_id;
	private String topic_cate_name;
	private int screenWidth;
	protected View mEmptyView;
	protected View progressbar;
	protected TextView loading_txt;
	/**
	 * Assigned on the background thread in AsyLoadData before the result is returned, so it is
	 * already set when onPostExecute binds the reply list.
	 */
	JSONArray topic_like_status_ids;
	private PopupShare mPopupShare;
	/**
	 * Share payload taken from the topic data on each successful bind; it stays null until the
	 * first load succeeds.
	 */
	private JSONObject share;
	/**
	 * Both author_id and id are filled by bindViewData and used by the bottom reply button; they
	 * are 0 until data arrives.
	 */
	private int author_id;
	String shareurl;
	String tittle;
	String description;
	String imageUrl;
	private int id;


	/**
	 * Order matters here: initParams must set topic_id and initView must find the views before
	 * loadData starts a task whose callback uses both.
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.discussing_details);
		mTopicJsonService = new TopicJsonService(mActivity);
		screenWidth = ScreenUtil.getWidth(mActivity);
		initParams();
		initView();
		// The root view is stored in the field here so share() can anchor its popup to the same
		// view later.
		mPopuSort = new PopuSort(mActivity, root = findViewById(R.id.root));
		loadData();
	}

	/**
	 * Without extras, topic_id stays 0 and the detail request is made for id 0.
	 */
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			topic_id = bundle.getInt("comment_id");
			topic_cate_name = bundle.getString("topic_cate_name");
		}
	}

	/**
	 * The body stays invisible until the first successful load, and the empty view shows a spinner
	 * until then.
	 */
	private void initView() {
		body_ll = findViewById(R.id.body_ll);
		body_ll.setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.sort_img).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
		pull_refresh_scrollview = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setMode(Mode.PULL_FROM_START);
		mEmptyView = findViewById(R.id.empty);
		progressbar = mEmptyView.findViewById(R.id.progressbar);
		loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
		showLoading();
		// Pull-to-refresh stamps the current date and time as the last-updated label, then
		// reloads; onPostExecute ends the refresh animation.
		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData();
			}
		});
	}

	private void showLoading() {
		mEmptyView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		loading_txt.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole empty view, including the spinner and the text.
	 */
	private void hideLoading() {
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Keeps the empty view visible with a fixed error text but without the spinner, used when the
	 * detail request returns null.
	 */
	private void errorLoading() {
		mEmptyView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		loading_txt.setVisibility(View.VISIBLE);
		loading_txt.setText("数据加载出错啦~");
	}

	/**
	 * Every call starts a new AsyLoadData task; the title argument is passed empty.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		new AsyLoadData("").execute();
	}

	/**
	 * Runs the two service calls off the UI thread and binds the result on it; a null result means
	 * the detail request failed.
	 */
	private class AsyLoadData extends MyAsyncTask{
		protected AsyLoadData(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... params) {
			JSONObject jsonObject = mTopicJsonService.getTopicDetail(topic_id);
			topic_like_status_ids = mTopicJsonService.topic_like_status(jsonObject);
			return jsonObject;
		}
		@Override
		protected void onPostExecute(Object jsonObject) {
			super.onPostExecute(jsonObject);
			// The refresh is completed on both the success and the failure path so the pull header
			// never stays open.
			pull_refresh_scrollview.onRefreshComplete();
			if(jsonObject==null){
				errorLoading();
			}else{
				hideLoading();
				body_ll.setVisibility(View.VISIBLE);
				LogUtil.d(TAG, "topic_id is "+topic_id+",jsonObject is "+jsonObject);
				bindViewData((JSONObject)jsonObject);
			}
		}
	}

	/**
	 * Reads the nested path topic_info → data → topic_info for the main fields, and takes share
	 * and reply_list from the middle "data" level. It also stores id, author_id and share for the
	 * click handlers.
	 */
	public void bindViewData(JSONObject jsonObject) {
		JSONObject topic_info = jsonObject.optJSONObject("topic_info");
		JSONObject topic_info_data = topic_info.optJSONObject("data");
		JSONObject topic_info_inner = topic_info_data.optJSONObject("topic_info");
			id = topic_info_inner.optInt("id");
			author_id = topic_info_inner.optInt("author_id");
			share = topic_info_data.optJSONObject("share");
			
		String title = topic_info_inner.optString("title");
		String content = topic_info_inner.optString("content");
		String author_nick = topic_info_inner.optString("author_nick");
		String author_face = topic_info_inner.optString("author_face");
		String class_name = topic_info_inner.optString("class_name");
		TextView qita_text = (TextView) findViewById(R.id.qita_text);
		// When class_name is empty, a fixed fallback category label is shown instead.
		if(StringUtil.checkStr(class_name)){
			qita_text.setText(class_name);
		}else{
			qita_text.setText("其他");
		}
		int reply_count = topic_info_inner.optInt("reply_count");
		int view_count = topic_info_inner.optInt("view_count");
		JSONArray pics = topic_info_inner.optJSONArray("pics");
		// The bottom reply listener is registered only here, so it has no effect before the first
		// successful load.
		findViewById(R.id.bottom_reply_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.reply_tetxt)).setText("回应（"+reply_count+"）");

		MyGridView my_gridView = (MyGridView) findViewById(R.id.my_gridView);
		showRelatedDiscussionPics(pics, my_gridView);
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
		TextView nick_text = (TextView) findViewById(R.id.nick_text);
		TextView comment_count_text = (TextView) findViewById(R.id.comment_count_text);
		TextView see_count_text = (TextView) findViewById(R.id.see_count_text);
		TextView conten_text = (TextView) findViewById(R.id.conten_text);
		// Appending "" turns each value into a String, so the int counts go to
		// setText(CharSequence) and not to the resource-id overload.
		title_text.setText(title+"");
		nick_text.setText(author_nick+"");
		conten_text.setText(content+"");
		see_count_text.setText(view_count+"");
		comment_count_text.setText(reply_count+"");
		JSONArray reply_list = topic_info_data.optJSONArray("reply_list");
		bindViewReplylist(reply_list);
		
		bindViewRelatedReplylist(jsonObject);
	}

	/**
	 * Builds one row per related topic into viewgroup2, which is cleared first so a refresh does
	 * not add duplicate rows. The section is hidden when topic_rel_topic_list is missing or its
	 * data array is null or empty.
	 */
	private void bindViewRelatedReplylist(JSONObject jsonObject) {
		View related_comment_ll = findViewById(R.id.related_comment_ll);
		JSONObject topic_rel_topic_list = jsonObject.optJSONObject("topic_rel_topic_list");
		if(topic_rel_topic_list==null){
			related_comment_ll.setVisibility(View.GONE);
		}else{
			JSONArray data = topic_rel_topic_list.optJSONArray("data");
			if(data!=null&&data.length()>0){
				LinearLayout viewgroup2 = (LinearLayout) related_comment_ll.findViewById(R.id.viewgroup2);
				viewgroup2.removeAllViews();
				for(int i=0;i<data.length();i++){
					final JSONObject objItem =  data.optJSONObject(i);
					int view_count = objItem.optInt("view_count");
					int reply_count = objItem.optInt("reply_count");
					int author_id = objItem.optInt("author_id");
					int author_type = objItem.optInt("author_type");
					String author_nick = objItem.optString("author_nick");
					String title = objItem.optString("title");
					String class_name = objItem.optString("class_name");
					JSONArray pics = objItem.optJSONArray("pics");
					View view = mInflater.inflate(R.layout.related_discussion_item, null);
					TextView content_text = (TextView) view.findViewById(R.id.content_text);
					MyGridView my_gridView = (MyGridView) view.findViewById(R.id.my_gridView);
					TextView qita_text = (TextView) view.findViewById(R.id.qita_text);
					// Unlike the main topic, a related row keeps the layout's own text when
					// class_name is empty.
					if(StringUtil.checkStr(class_name)){
						qita_text.setText(class_name);
					}
					TextView nick_text = (TextView) view.findViewById(R.id.nick_text);
					TextView comment_count_text = (TextView) view.findViewById(R.id.comment_count_text);
					TextView see_count_text = (TextView) view.findViewById(R.id.see_count_text);
					
					showRelatedDiscussionPics(pics, my_gridView);
					
					content_text.setText(title+"");
					nick_text.setText(author_nick+"");
					comment_count_text.setText(reply_count+"");
					see_count_text.setText(view_count+"");
					// A tap opens another instance of this activity, passing the item's "topic_id"
					// under the "comment_id" key that initParams reads.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int topic_id = objItem.optInt("topic_id");
							Bundle bundle = new Bundle();
							bundle.putInt("comment_id", topic_id);
							IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, bundle, false);
						}
					});
					viewgroup2.addView(view);
				}
			}else{
				related_comment_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a square-thumbnail grid for a pictures array, or hides the grid when the array is null
	 * or empty. Cell width is (screenWidth − 4 × dip(10)) / 4; for example, if dip(10) is 30 px on
	 * a 1080 px screen, the margin is 120, sw is 960 and each cell is 240 × 240.
	 */
	private void showRelatedDiscussionPics(final JSONArray pics,MyGridView my_gridView) {
		if(pics!=null&&pics.length()>0){
			my_gridView.setVisibility(View.VISIBLE);
			final int margin = DisplayUtil.dipToPixel(10)*4;
			int sw = screenWidth-margin;
			final int showW = sw/4;
			my_gridView.setAdapter(new BaseAdapter() {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					View view = mInflater.inflate(R.layout.browser_img_item, null);
					RecyclingImageView xiangce_img = (RecyclingImageView) view.findViewById(R.id.xiangce_img);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW, showW);
					xiangce_img.setScaleType(ScaleType.CENTER_CROP);
					xiangce_img.setLayoutParams(params);
					// Each array element is expected to be an object whose "pic" field holds the
					// image location; the default square drawable is shown until it loads.
					JSONObject pic_book_obj = pics.optJSONObject(position);
					String pic = pic_book_obj.optString("pic");
					mImgLoad.loadImg(xiangce_img, pic,R.drawable.default_fangkuai_pic);
					return view;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public Object getItem(int position) {
					return position;
				}
				@Override
				public int getCount() {
					return pics.length();
				}
			});
			// The browser receives the whole array as a JSON string, together with the field name
			// to read ("pic") and the tapped index, so it can page through all the pictures.
			my_gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Bundle bundle = new Bundle();
					bundle.putString("jsonArrayImgStr", pics.toString());
					bundle.putString("pic_key", "pic");
					bundle.putInt("cur_pic_index", position);
					IntentUtil.activityForward(mActivity, BrowseImgActivity.class, bundle, false);
				}
			});
		}else{
			my_gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds viewgroup1 with one row per reply and hides the section when the list is null or
	 * empty. Each reply's JSON object gets a "liking" flag derived from topic_like_status_ids, and
	 * the like-button task later reads and updates that flag.
	 */
	private void bindViewReplylist(JSONArray reply_list) {
		LogUtil.d(TAG, "bindViewReplylist==reply_list is "+reply_list);
		View reply_ll = findViewById(R.id.reply_ll);
		if(reply_list!=null&&reply_list.length()>0){
			reply_ll.setVisibility(View.VISIBLE);
			LinearLayout viewgroup1 = (LinearLayout) reply_ll.findViewById(R.id.viewgroup1);
			viewgroup1.removeAllViews();
			JSONArray new_reply_list = new JSONArray();
			for(int i=0;i<reply_list.length();i++){
				View view = mInflater.inflate(R.layout.comment_reply_item, null);
				final CircularImage head_img = (CircularImage) view.findViewById(R.id.head_img);
				CircularImage oval_img = (CircularImage) view.findViewById(R.id.oval_img);
				TextView text1 = (TextView) view.findViewById(R.id.text1);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
				TextView content_text = (TextView) view.findViewById(R.id.content_text);
				TextView time_text = (TextView) view.findViewById(R.id.time_text);
				TextView mark_text = (TextView) view.findViewById(R.id.mark_text);
				MyGridView gridview = (MyGridView) view.findViewById(R.id.gridview);
				TextView dianzan_count_text = (TextView) view.findViewById(R.id.dianzan_count_text);
				final View dianzan_count_ll = view.findViewById(R.id.dianzan_count_ll);
				dianzan_count_ll.setSelected(false);
				final JSONObject objItem =  reply_list.optJSONObject(i);
				JSONArray pics = objItem.optJSONArray("pics");
				// The grid is hidden first; showRelatedDiscussionPics makes it visible again only
				// if the reply has pictures.
				gridview.setVisibility(View.GONE);
				showRelatedDiscussionPics(pics, gridview);
				final int id = objItem.optInt("id");
				int author_type = objItem.optInt("author_type");
				// Types 1 and 2 show a role label, and type 1 also gets its own oval background.
				// Type 0 hides the label and uses a different oval. Any other value leaves both as
				// inflated.
				if (author_type==1) {
					mark_text.setVisibility(View.VISIBLE);
					mark_text.setText("设计师");
					oval_img.setBackgroundResource(R.drawable.designer_head_oval_bg);
				}else if (author_type==2) {
					mark_text.setVisibility(View.VISIBLE);
					mark_text.setText("工长");
				}else if(author_type==0){
					mark_text.setVisibility(View.GONE);
					oval_img.setBackgroundResource(R.drawable.fangzhu_head_oval_bg);
				}
				// Liking is reset to 0 and then set to 1 on a match. For example, with liked ids
				// [5, 9] and reply id 9, liking becomes 1 and the like button starts selected.
				try {
					objItem.put("liking", 0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(topic_like_status_ids!=null){
					for(int j=0;j<topic_like_status_ids.length();j++){
						int likedId = topic_like_status_ids.optInt(j);
						LogUtil.d("topic_like_status", "比对喜欢状态==likedId is "+likedId+",id is "+id);
						if(likedId==id){
							try {
								objItem.put("liking", 1);
								dianzan_count_ll.setSelected(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				new_reply_list.put(objItem);
				String content = objItem.optString("content");
				String author_nick = objItem.optString("author_nick");
				String author_face = objItem.optString("author_face");
				String create_time_info = objItem.optString("create_time_info");
				int like_count = objItem.optInt("like_count");
				int author_expert = objItem.optInt("author_expert");
				JSONArray comment_list = objItem.optJSONArray("comment_list");
				JSONArray like_list = objItem.optJSONArray("like_list");
				// The like count is wrapped in full-width parentheses, so 3 is shown as （3）.
				dianzan_count_text.setText("（"+like_count+"）");
				// Liking requires a non-empty user token; without one the login screen opens
				// instead. The task gets the same objItem so it can write back the new liking
				// state.
				dianzan_count_ll.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!StringUtil.checkStr(UserData.userToken)){
							IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
						}else{
							int id = objItem.optInt("id");
							new AsyDianzan(objItem, "",dianzan_count_ll,dianzan_count_text).execute();
						}
					}
				});
				LinearLayout reply_comment_viewgroup = (LinearLayout) view.findViewById(R.id.reply_comment_viewgroup);
				reply_comment_viewgroup.removeAllViews();
				view.findViewById(R.id.jubao_text).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				// A reply to a reply passes the reply's own id as reply_id along with the current
				// topic_id.
				view.findViewById(R.id.reply_text).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int author_id = objItem.optInt("author_id");
						int reply_id = objItem.optInt("reply_id");
						String author_nick = objItem.optString("author_nick");
						int id = objItem.optInt("id");
						reply_comments(author_nick, author_id, id, topic_id, true);
					}
				});
				mImgLoad.loadImg(head_img, author_face,R.drawable.head_pic_default);
				// Tapping the avatar opens a space screen chosen from the author's type and id.
				head_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int author_id = objItem.optInt("author_id");
						int author_type = objItem.optInt("author_type");
						IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
					}
				});
				text1.setText(author_nick+"");
				// Like texts are joined with a comma after each one, so ["a", "b"] becomes "a,b,";
				// with no likes, the line is made invisible but keeps its space.
				if(like_list!=null&&like_list.length()>0){
					StringBuilder sb =  new StringBuilder();
					for(int j=0;j<like_list.length();j++){
						JSONObject obj = like_list.optJSONObject(j);
						String text = obj.optString("text");
						sb.append(text+",");
					}
					text2.setText(sb.toString()+"");
				}else{
					text2.setVisibility(View.INVISIBLE);
				}
				content_text.setText(content+"");
				time_text.setText(create_time_info+"");
				showreply_comment_listView(reply_comment_viewgroup, comment_list);
				viewgroup1.addView(view);
			}
		}else{
			reply_ll.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends a reply's current liking state to the toggle endpoint and applies the server's answer.
	 * Liking and id are read once in the constructor, and the returned liking is written back into
	 * objItem so the next tap sends the updated state.
	 */
	private class AsyDianzan extends MyAsyncTask{
		JSONObject objItem;
		int liking;
		int reply_id;
		View dianzan_count_ll;
		TextView dianzan_count_text;
		protected AsyDianzan(JSONObject objItem,String title,View dianzan_count_ll,TextView dianzan_count_text) {
			super(title);
			this.liking = objItem.optInt("liking");
			this.reply_id = objItem.optInt("id");
			this.dianzan_count_ll = dianzan_count_ll;
			this.dianzan_count_text = dianzan_count_text;
			this.objItem = objItem;
		}
		@Override
		protected Object doInBackground(Object... params) {
			return	mTopicJsonService.reply_like_toggle(reply_id+"", liking+"");
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				JSONObject resultObj = (JSONObject)result;
				JSONObject data = resultObj.optJSONObject("data");
				// A response without "data" counts as an error; its errstr is shown as a toast
				// only when non-empty.
				if(data==null){
					String errstr = resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}else{
					JSONObject reply_like_toggle = data.optJSONObject("reply_like_toggle");
					if(reply_like_toggle!=null){
						JSONObject like = reply_like_toggle.optJSONObject("like");
						int liking = like.optInt("liking");
						int liked_count = like.optInt("liked_count");
						// A positive returned liking clears the button's selected state, and any
						// other value sets it; the count text is replaced with the server's
						// liked_count.
						if(liking>0){
							dianzan_count_ll.setSelected(false);
						}else{
							dianzan_count_ll.setSelected(true);
						}
						dianzan_count_text.setText("（"+liked_count+"）");
						try {
							objItem.put("liking", liking);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Appends one row per nested comment to the given group without clearing it; bindViewReplylist
	 * clears the group just before calling this. Null or empty lists add nothing.
	 */
	private void showreply_comment_listView(LinearLayout reply_comment_viewgroup, JSONArray comment_list) {
		if(comment_list!=null&&comment_list.length()>0){
			for(int i=0;i<comment_list.length();i++){
				JSONObject obj = comment_list.optJSONObject(i);
				int id = obj.optInt("id");
				int author_type = obj.optInt("author_type");
				String content = obj.optString("content");
				String author_nick = obj.optString("author_nick");
				String author_face = obj.optString("author_face");
				String create_time_info = obj.optString("create_time_info");
				int comment_to_user_id = obj.optInt("comment_to_user_id");
				int comment_to_user_type = obj.optInt("comment_to_user_type");
				String comment_to_user_nick = obj.optString("comment_to_user_nick");
				View view = mInflater.inflate(R.layout.comment_answer_reply_item, null);
				TextView nick1_text = (TextView) view.findViewById(R.id.nick1_text);
				View huifu_text = (View) view.findViewById(R.id.huifu_text);
				TextView nick2_text = (TextView) view.findViewById(R.id.nick2_text);
				TextView content_text = (TextView) view.findViewById(R.id.content_text);
				TextView time_text = (TextView) view.findViewById(R.id.time_text);
				view.findViewById(R.id.jubao_text).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				view.findViewById(R.id.reply_text).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int topic_id = obj.optInt("topic_id");
						int reply_id = obj.optInt("reply_id");
						int author_id = obj.optInt("author_id");
						String author_nick = obj.optString("author_nick");
						int id = obj.optInt("id");
						// A nested comment reply passes the comment's "reply_id" and 0 for
						// topic_id, unlike a top-level reply, which passes the topic.
						reply_comments(author_nick, author_id, reply_id, 0, true);
					}
				});

				if(StringUtil.checkStr(content)){
					content_text.setText(content);
				}
				// With a target nickname, the row reads author, reply marker, then "target：";
				// without one, it reads "author：" and hides the marker and the second nickname.
				if(StringUtil.checkStr(comment_to_user_nick)){
					nick1_text.setVisibility(View.GONE);
					if(StringUtil.checkStr(author_nick)){
						nick1_text.setVisibility(View.VISIBLE);
						nick1_text.setText(author_nick);
					}
					nick2_text.setVisibility(View.VISIBLE);
					huifu_text.setVisibility(View.VISIBLE);
					nick2_text.setText(comment_to_user_nick+"：");
				}else{
					if(StringUtil.checkStr(author_nick)){
						nick1_text.setVisibility(View.VISIBLE);
						nick1_text.setText(author_nick+"：");
					}
					nick2_text.setVisibility(View.GONE);
					huifu_text.setVisibility(View.GONE);
				}
				time_text.setText(create_time_info+"");
				reply_comment_viewgroup.addView(view);
			}
		}
	}

	/**
	 * Opens the reply composer with the author, reply and topic ids, the nickname and the isReply
	 * flag, or the login screen when no user token is set.
	 */
	public void reply_comments(String author_nick, int author_id, int reply_id,
			int topic_id,boolean isReply) {
		if(!StringUtil.checkStr(UserData.userToken)){
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("author_id", author_id);
			bundle.putInt("reply_id", reply_id);
			bundle.putInt("topic_id", topic_id);
			bundle.putString("author_nick", author_nick);
			bundle.putBoolean("isReply", isReply);
			IntentUtil.activityForward(mActivity, CommentReplyPublishActiivty.class, bundle, false);
		}
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The global flag is cleared only after the reload starts, so one request from another
		// screen triggers exactly one reload here.
		if(GlobalFlag.need_refresh_topic_detail){
			loadData();
			GlobalFlag.need_refresh_topic_detail =false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share_img:
			share();
			break;
		case R.id.sort_img:
			mPopuSort.showPopu();
			break;
		case R.id.bottom_reply_ll:
			// A reply to the topic itself sends an empty nickname, reply_id 0, the topic's id as
			// topic_id and isReply false.
			reply_comments("", author_id, 0, id, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is created once and reused; each call passes the latest share object, which is
	 * null if no load has succeeded.
	 */
	private void share() {
		LogUtil.d(TAG, "share()==share is "+share);
		if(mPopupShare==null){
			mPopupShare = new PopupShare(mActivity, root, false);
		}
		mPopupShare.setObjParams(share);
		mPopupShare.showPopupWindow();
	}
}
