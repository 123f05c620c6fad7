/*
 * Shows a designer's profile page, looked up by the author_id passed in the launching extras. Once
 * the view is set up, AsyLoadData fetches the space detail off the main thread. A non-null result
 * then goes to bindviewData, which fills the header, service info, verified works, ideabook grid
 * and follower counts. That binding also stores nick, author_type, pro_service and the counts in
 * fields, which onClick later reads. Most click targets first check for a login token, or run a
 * further background check, before opening another screen.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.PopuAllInfo;
import com.fenrato.fenrato.utils.FollowUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.ShareUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesignerMySpaceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DesignerSpaceActivity";
	private DesignerJsonService mDesignerJsonService;
	private UserJsonService mUserJsonService;
	/**
	 * author_id comes from the extras and is 0 when the key or the extras are missing; author_type
	 * stays 0 until bindviewData reads user_type.
	 */
	private int author_id,author_type;
	/**
	 * Null when the response has no pro_service; it is still handed to the popup as is.
	 */
	private JSONObject pro_service;
	private int screeWidth;
	private PopuAllInfo mPopuAllInfo;
	private FollowUtil mFollowUtil;
	/**
	 * These three counts are set by bindviewData and drive the bottom labels, whether each row is
	 * clickable, and the "num" extra passed on.
	 */
	private int col_liking_count;
	private int following_count;
	private int follower_count;
	private View body_ll;
	private ImageView designer_add_concern;
	private String nick;
	/**
	 * Backs the ideabook grid; the item click listener indexes into this list by grid position.
	 */
	ArrayList<JSONObject> linggangrid_list;
	/**
	 * Created on the first tap of find_me_to_design and reused for later taps.
	 */
	private FindmeToDesignService mFindmeToDesignService;
	private ScrollView scrollview;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.designer_space);
		mDesignerJsonService=new DesignerJsonService(mActivity);
		mUserJsonService=new UserJsonService(mActivity);
		screeWidth = ScreenUtil.getWidth(mActivity);
		// The extras must be read before initData starts the request, because the request uses
		// author_id.
		initParams();
		initView();
		initData();
		mPopuAllInfo = new PopuAllInfo(mActivity, mInflater, findViewById(R.id.root));
	}
	private void initView() {
		body_ll = findViewById(R.id.body_ll);
		// Kept hidden until a non-null detail result arrives, so the unfilled layout is never
		// shown.
		body_ll.setVisibility(View.INVISIBLE);
		findViewById(R.id.todo_ll).setVisibility(View.GONE);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
		findViewById(R.id.see_all_info).setOnClickListener(this);
		scrollview = ((ScrollView) findViewById(R.id.scrollview));
		findViewById(R.id.find_me_to_design).setOnClickListener(this);
		findViewById(R.id.designer_private).setOnClickListener(this);
		designer_add_concern = ((ImageView) findViewById(R.id.designer_add_concern));
		designer_add_concern.setOnClickListener(this);

	}
	private void initParams() {
		// Bundle.getInt returns 0 for a missing key, so the detail request is sent with "0" in
		// that case.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			author_id = b.getInt("author_id");
		}
	}
	private void initData() {
		new AsyLoadData("").execute();
	}
	@SuppressWarnings("deprecation")
	public void bindviewData(JSONObject obj) {
		JSONObject user_home_info = obj.optJSONObject("user_home_info");
		JSONObject user_info = user_home_info.optJSONObject("user_info");
		// optString yields an empty string for a missing nick; the checkStr test below then leaves
		// the layout's own text in place.
		nick = user_info.optString("nick");
		String face = user_info.optString("face");
		author_type = user_info.optInt("user_type");

		col_liking_count = user_info.optInt("col_liking_count");
		following_count = user_info.optInt("following_count");
		follower_count = user_info.optInt("follower_count");

		int verified_work_count = user_info.optInt("verified_work_count");
		int contacted_count = user_info.optInt("contacted_count");

		// bindTopData
		ImageView head_img = (ImageView)findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img,face,R.drawable.head_pic_default);
		if (StringUtil.checkStr(nick)) {
			((TextView)findViewById(R.id.nick_text)).setText(""+nick);
			((TextView)findViewById(R.id.head_textview)).setText(""+nick);
		}
		((TextView)findViewById(R.id.num1)).setText(""+verified_work_count);
		((TextView)findViewById(R.id.num2)).setText(""+contacted_count);

		pro_service = user_home_info.optJSONObject("pro_service");
		// pro_service is optional; without it the three rows keep their layout text. optInt
		// defaults to 0, so price_min 100 and price_max 300 show "100~300", and missing prices
		// show "0~0".
		if (pro_service != null) {
			String location = pro_service.optString("location");
			int price_min = pro_service.optInt("price_min");
			int price_max = pro_service.optInt("price_max");
			JSONArray services = pro_service.optJSONArray("services");
			
			((TextView)findViewById(R.id.text1)).setText(""+location);
			((TextView)findViewById(R.id.text2)).setText(""+price_min+"~"+price_max);
			((TextView)findViewById(R.id.text3)).setText(""+JSONUtil.arryToString(services));
		}

		// The mid and bottom sections read their own lists from the same root object, and the
		// counts stored above are rendered last.
		bindMidViewData(obj);
		bindBottomViewData(obj);

		bindBottomViewNumData();
	}
	private void bindBottomViewNumData() {
		TextView fans_num = (TextView) findViewById(R.id.fans_num);
		TextView concern_num = (TextView) findViewById(R.id.concern_num);
		TextView dian_zan_num = (TextView) findViewById(R.id.dian_zan_num);
		fans_num.setText("粉丝（"+follower_count+"）");
		concern_num.setText("关注（"+following_count+"）");
		dian_zan_num.setText("赞过的画册（"+col_liking_count+"）");

		// A listener is attached only for a positive count, so a row showing 0 stays inert. For
		// example, follower_count 0 leaves fans_ll without a click handler.
		if (follower_count>0) {
			findViewById(R.id.fans_ll).setOnClickListener(this);
		}
		if (following_count>0) {
			findViewById(R.id.concern_ll).setOnClickListener(this);
		}
		if (col_liking_count>0) {
			findViewById(R.id.dian_zan_ll).setOnClickListener(this);
		}
	}
	private void bindBottomViewData(JSONObject obj) {
		JSONObject user_home_ideabook_list = obj.optJSONObject("user_home_ideabook_list");
		// A missing user_home_ideabook_list leaves the section as it is, as in WorkerSpaceActivity.
		if (user_home_ideabook_list == null) {
			return;
		}
		// The header shows the server's total field rather than the number of items actually
		// listed.
		int total = user_home_ideabook_list.optInt("total");
		JSONArray collections = user_home_ideabook_list.optJSONArray("collections");
		((TextView)findViewById(R.id.inspiration_numtext)).setText("灵感画册 "+total);

		MyGridView mygrid_view = (MyGridView)findViewById(R.id.mygrid_view);
		SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(mActivity);
		mygrid_view.setAdapter(mAdapter);
		mAdapter.setImgLoad(mImgLoad);
		linggangrid_list = JSONUtil.arrayToList(collections);
		mAdapter.setData(linggangrid_list);
		mAdapter.notifyDataSetChanged();
		mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list set just above; ideabook items carry their id under
				// "col_id".
				if (linggangrid_list!=null&&linggangrid_list.size()>0) {
					final int col_id = linggangrid_list.get(position).optInt("col_id");
					Bundle b = new Bundle();
					b.putInt("col_id", col_id);
					IntentUtil.activityForward(mActivity,AlbumColDetailActivity.class,b,false);
				}
			}
		});
	}

	private void bindMidViewData(JSONObject obj) {
		JSONObject user_home_work_list = obj.optJSONObject("user_home_work_list");
		LogUtil.d(TAG, "作品展示==user_home_work_list is "+user_home_work_list);
		final LinearLayout userwork_viewgroup = (LinearLayout)findViewById(R.id.userwork_viewgroup);
		final TextView userwork_num = (TextView)findViewById(R.id.userwork_num);
		// A missing list and an empty collections array both hide the header and the container.
		if (user_home_work_list==null) {
			userwork_num.setVisibility(View.GONE);
			userwork_viewgroup.setVisibility(View.GONE);
		}else {
			JSONArray collections = user_home_work_list.optJSONArray("collections");
			if (collections!=null&&collections.length()>0) {
				// Here the label count is the array length, unlike the ideabook header.
				userwork_num.setText("已验证作品  "+collections.length());
				// Clears views from any earlier bind so that items are not added twice.
				userwork_viewgroup.removeAllViews();
				for(int i=0;i<collections.length();i++){
					final JSONObject jsonObject = collections.optJSONObject(i);
					String cover_pic = jsonObject.optString("cover_pic");
					String title = jsonObject.optString("title");
					String title_sub_3 = jsonObject.optString("title_sub_3");
					final int liked_count = jsonObject.optInt("liked_count");

					// Inflated without a parent, so the image sizes are set explicitly below
					// rather than taken from a parent.
					View view = mInflater.inflate(R.layout.designer_space_work_item, null);
					RecyclingImageView img1 = (RecyclingImageView)view.findViewById(R.id.img1);
					ImageView zhezhao_img = (ImageView)view.findViewById(R.id.zhezhao_img);

					// Full screen width minus a 10dp margin on each side, with a 4:3 height. For
					// example, width 1080 with dipToPixel(10)=30 gives showW 1020 and showH
					// 1020*3/4 = 765.
					int showW = screeWidth-DisplayUtil.dipToPixel(10)*2;
					int showH = showW * 3/4;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW, showH);
					img1.setLayoutParams(params);
					// The overlay gets the same size as the cover so it lies exactly over it.
					zhezhao_img.setLayoutParams(params);

					mImgLoad.loadImg(img1,cover_pic,R.drawable.default_fangkuai_pic);
					((TextView)view.findViewById(R.id.text1)).setText(""+title);
					((TextView)view.findViewById(R.id.text2)).setText(""+title_sub_3);
					((TextView)view.findViewById(R.id.like_num)).setText(""+liked_count);

					// Work items keep their id under "id", read when clicked, but it is forwarded
					// under the "col_id" key like the ideabook items.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = jsonObject.optInt("id");	
							Bundle b = new Bundle();
							b.putInt("col_id", id);
							IntentUtil.activityForward(mActivity,AlbumColDetailActivity.class,b,false);
						}
					});
					userwork_viewgroup.addView(view);
				}
			}else {
				userwork_num.setVisibility(View.GONE);
				userwork_viewgroup.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_img:
			ShareUtil.shareBySystem(mActivity, "");
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.see_all_info:
			LogUtil.d(TAG, "查看全部信息==pro_service is "+pro_service);
			// Before the detail load finishes, both pro_service and nick may still be null here.
			mPopuAllInfo.setData(pro_service, nick);
			mPopuAllInfo.popuView();
			break;
		case R.id.find_me_to_design:
			if (mFindmeToDesignService==null) {
				mFindmeToDesignService = new FindmeToDesignService(mActivity);
			}
			// Params are reset on every tap because author_type is only known after the detail
			// load.
			mFindmeToDesignService.setParams(author_type, author_id);
			mFindmeToDesignService.find_me_to_design();
			break;
		case R.id.designer_add_concern://取消关注或添加关注
			if (mFollowUtil==null) {
				mFollowUtil = new FollowUtil(mActivity);
			}
			break;
		case R.id.designer_private:
			designer_private();
			break;
		case R.id.fans_ll://粉丝
			// The count sent as "num" is the one bound from the last successful load.
			bottomActivityForward(UserFansActivity.class,follower_count);
			break;
		case R.id.concern_ll://关注
			bottomActivityForward(UserFollowingActivity.class,following_count);
			break;
		case R.id.dian_zan_ll://赞过的画册
			bottomActivityForward(UserLikePicAlbumActivity.class,col_liking_count);
			break;

		default:
			break;
		}
	}
	/**
	 * 找美大接口
	 */
	private void find_me_to_design() {
		// Without a login token the user is sent to the login screen and nothing else happens.
		if (!StringUtil.checkStr(UserData.userToken)) {
			IntentUtil.activityForward(mActivity,LoginActivity.class,null,false);
			return;
		}
		// Only author_type 1 goes further; for any other type the method does nothing.
		if (author_type==1) {
			//验证过手机必填!!!
			if (StringUtil.checkStr(UserData.mobile_auth)) {
				new AsyDemandInfo("").execute();
			}else {
				IntentUtil.activityForward(mActivity,VerifyPhoneNumActivity.class,null,false);
			}
		}
	}
	/**
	 * 约见设计师之前，先验证是否允许站内信，允许则跳到私信聊天页
	 */
	private void designer_private() {
		// The same login gate applies before the message-permission check runs.
		if (!StringUtil.checkStr(UserData.userToken)) {
			IntentUtil.activityForward(mActivity,LoginActivity.class,null,false);
			return;
		}
		new AsyVerifyCanPrivate("").execute();
	}
	/**
	 * Shared by the three bottom rows, each of which passes its own count.
	 */
	public void bottomActivityForward(Class clazz,int num) {
		Bundle bundle = new Bundle();
		bundle.putInt("author_id", author_id);
		bundle.putInt("num", num);
		IntentUtil.activityForward(mActivity,clazz,bundle,false);
	}
	private class AsyDemandInfo extends MyAsyncTask {

		protected AsyDemandInfo(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches the current user's settings, not the designer's, to find an existing demand.
			return mUserJsonService.getSettingsUserinfo();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject settingsUserinfoObj = (JSONObject)result;
			// A null result is treated as a failed request and only a toast is shown.
			if (settingsUserinfoObj==null) {
				ToastUtil.showToast(mActivity, 0, "获取数据失败~", true);
			}else {
				JSONObject demand_info = settingsUserinfoObj.optJSONObject("demand_info");
				// With no saved demand the user goes to the form; otherwise the demand JSON,
				// author_id and isYuyue=true are forwarded.
				if (demand_info==null) {
					IntentUtil.activityForward(mActivity,MyDecratedFormActivity.class,null,false);
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("decrated_demand_info", demand_info.toString());
					bundle.putInt("author_id", author_id);
					bundle.putBoolean("isYuyue", true);
					IntentUtil.activityForward(mActivity,MyDecratedDemandActivity.class,bundle,false);
				}
			}
		}

	}
	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mDesignerJsonService.getDesignerSpaceDetail(""+author_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On a null result the body stays invisible and nothing is bound.
			if (result!=null) {
				body_ll.setVisibility(View.VISIBLE);
				bindviewData((JSONObject)result);
				
				// The scroll is posted so that it runs after the newly added views are laid out,
				// which leaves the page at the top.
				scrollview.post(new Runnable() {
					@Override
					public void run() {
						scrollview.fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
		}

	}


	private class AsyVerifyCanPrivate extends MyAsyncTask {

		protected AsyVerifyCanPrivate(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.my_letter_dialog(author_id, 1);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result!=null) {
				JSONObject resultObj = (JSONObject)result;
				int letter_send_allow = resultObj.optInt("letter_send_allow");
				String letter_deny_tips = resultObj.optString("letter_deny_tips");
				// A missing letter_send_allow reads as 0 and counts as denied; the server's tip
				// text is shown instead.
				if (letter_send_allow<=0) {
					ToastUtil.showToast(mActivity, 0, ""+letter_deny_tips, true);
				}else {
					Bundle bundle = new Bundle();
					// The chat screen is keyed by the designer's id and the nick bound from the
					// detail load.
					bundle.putInt("rel_user_id", author_id);
					bundle.putString("rel_user_nick", nick);
					//跳到私信聊天页
					IntentUtil.activityForward(mActivity,MyPrivateConversationActivity.class,bundle,false);
				}
			}
		}
	}
}
