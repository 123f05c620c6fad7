/*
 * Shows a designer's profile page and acts on it. initParams reads author_id from the intent and
 * sets isSelf when it matches the logged-in user, so it must run before initView, which reads
 * isSelf. AsyLoadData then fetches the space detail, the like status of the work collections and
 * the follow status off the main thread, keeping them in fields that onPostExecute and
 * bindMidViewData read on the main thread. The bind methods fill the header, the work list, the
 * ideabook grid and the counters. Clicks open the share popup, follow, the private-message check,
 * the hire flow and the follower, following and liked-album screens.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.MyScrollView;
import com.fenrato.fenrato.ui.view.PopuAllInfo;
import com.fenrato.fenrato.utils.FollowUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sydatro.PopupShare;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师空间
 */
public class DesignerSpaceActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "DesignerSpaceActivity";
	private View root;
	private DesignerJsonService mDesignerJsonService;
	private FindmeToDesignService mFindmeToDesignService;
	private LikeStatusJsonService mLikeStatusJsonService;
	private UserJsonService mUserJsonService;
	private ImageView designer_add_concern;
	private View body_ll;
	/**
	 * Profile owner's id from the extras; stays 0 when there are no extras or no "author_id" key,
	 * since Bundle.getInt defaults to 0.
	 */
	private int author_id;
	/**
	 * 10dp converted to pixels, used as the left and right margin of full-width images.
	 */
	private int dash;
	/**
	 * Screen width minus both margins, e.g. 1080 - 2 * 30 = 1020 when 10dp is 30px.
	 */
	private int showW;
	private PopuAllInfo mPopuAllInfo;
	private String nick;
	private JSONObject pro_service;
	/**
	 * Ids of work collections the current user has liked, written by AsyLoadData and matched
	 * against each work item in bindMidViewData.
	 */
	private JSONArray likestatusArray;
	private MyScrollView scrollview;
	/**
	 * Rows behind the ideabook grid; read by the grid click listener, with positions shifted by
	 * one in owner mode.
	 */
	ArrayList<JSONObject> linggangrid_list;
	private boolean isSelf = false;
	private int screeWidth;
	private JSONObject share;
	private PopupShare mPopupShare;
	private FollowUtil mFollowUtil;
	/**
	 * Follow-status ids from the server; the follow button is selected when author_id is among
	 * them.
	 */
	private JSONArray following_ids;
	private int col_liking_count;
	private int following_count;
	private int follower_count;
	private int author_type;
	private View todo_ll;
	private ImageView create_album_img;

	@Override
	protected void onInit(Bundle paramBundle) {
		super.onInit(paramBundle);
		setContentView(R.layout.designer_space);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
		screeWidth = ScreenUtil.getWidth(mActivity);
		dash = DisplayUtil.dipToPixel(10);
		// Computed before initView, which sizes the create-album banner from showW.
		showW = screeWidth - dash * 2;
		// Order matters: isSelf must be set before initView decides whether to show the owner-only
		// banner, and the views must exist before initData's result is bound.
		initParams();
		initView();
		initData();

		mPopuAllInfo = new PopuAllInfo(mActivity, mInflater,
				findViewById(R.id.root));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set elsewhere and cleared after reloading, so only the first resume after a
		// change triggers a refresh.
		if (GlobalFlag.need_refresh_my) {
			initData();
			GlobalFlag.need_refresh_my = false;
		}
	}

	private void initView() {
		root = findViewById(R.id.root);
		body_ll = findViewById(R.id.body_ll);
		// Hidden until the first load returns a non-null detail, so an empty page with layout
		// defaults is never shown.
		body_ll.setVisibility(View.INVISIBLE);
		todo_ll = findViewById(R.id.todo_ll);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
		findViewById(R.id.see_all_info).setOnClickListener(this);
		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		create_album_img = (ImageView) findViewById(R.id.create_album_img);
		create_album_img.setOnClickListener(this);
		if (isSelf) {
			todo_ll.setVisibility(View.GONE);
			// Keeps the banner at a 600:88 ratio; with showW 1020, 1020 * 88 / 600 = 149 after
			// integer division.
			int showH = showW * 88 / 600;
			create_album_img.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					showW, showH);
			params.leftMargin = dash;
			params.rightMargin = dash;
			create_album_img.setLayoutParams(params);

		}
		findViewById(R.id.find_me_to_design).setOnClickListener(this);
		findViewById(R.id.designer_private).setOnClickListener(this);
		designer_add_concern = (ImageView) findViewById(R.id.designer_add_concern);
		designer_add_concern.setOnClickListener(this);
	}

	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			author_id = b.getInt("author_id");
			LogUtil.d("isSelf", "initParams()==author_id is " + author_id
					+ ",UserData.userId is " + UserData.userId);
			// author_id is turned into a string because UserData.userId is compared as a string; a
			// null userId never matches, so isSelf stays false.
			if ((author_id + "").equals(UserData.userId)) {
				isSelf = true;
				LogUtil.d("isSelf", "isSelf is " + isSelf);
			}
		}
	}

	private void initData() {
		new AsyLoadData("").execute();
	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String paramString) {
			super(paramString);
		}

		@Override
		protected Object doInBackground(Object... paramArrayOfParams) {
			// Runs on the background thread. Like statuses are only requested when the detail has
			// a work list. A null detail leaves the page hidden.
			JSONObject obj = mDesignerJsonService
					.getDesignerSpaceDetail(author_id + "");
			if (obj != null) {
				JSONObject user_home_work_list = obj
						.optJSONObject("user_home_work_list");
				if (user_home_work_list != null) {
					JSONArray collections = user_home_work_list
							.optJSONArray("collections");
					likestatusArray = mLikeStatusJsonService
							.getCollections_like_status(
									JSONUtil.arrayToList(collections), "id");
				}
			}
			// Fetched even when the detail request failed; it is only used if the detail is
			// non-null.
			following_ids = mUserJsonService.getUsers_follow_status(author_id
					+ "");
			return obj;
		}

		@Override
		protected void onPostExecute(Object paramObject) {
			super.onPostExecute(paramObject);
			if (paramObject != null) {
				body_ll.setVisibility(View.VISIBLE);
				// Cleared first so that a reload where the author is no longer followed unselects
				// the button.
				designer_add_concern.setSelected(false);
				if (following_ids != null) {
					for (int i = 0; i < following_ids.length(); i++) {
						int id = following_ids.optInt(i);
						if (id == author_id) {
							designer_add_concern.setSelected(true);
						}
					}
				}
				bindviewData((JSONObject) paramObject);
			}
		}
	}

	/**
	 * Expects "user_home_info" and its "user_info" object in the response. Stores the nick, share,
	 * type and counts in fields for later clicks and for bindBottomViewNumData.
	 */
	public void bindviewData(JSONObject obj) {
		JSONObject user_home_info = obj.optJSONObject("user_home_info");
		JSONObject user_info = user_home_info.optJSONObject("user_info");
		nick = user_info.optString("nick");
		String face = user_info.optString("face");
		author_type = user_info.optInt("user_type");
		col_liking_count = user_info.optInt("col_liking_count");
		following_count = user_info.optInt("following_count");
		follower_count = user_info.optInt("follower_count");
		share = user_info.optJSONObject("share");
		int verified_work_count = user_info.optInt("verified_work_count");
		int contacted_count = user_info.optInt("contacted_count");
		ImageView head_img = (ImageView) findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, face, R.drawable.head_pic_default);
		// With an empty nick, both text views keep whatever text they had before.
		if (StringUtil.checkStr(nick)) {
			((TextView) findViewById(R.id.nick_text)).setText(nick + "");
			((TextView) findViewById(R.id.head_textview)).setText(nick + "");
		}
		((TextView) findViewById(R.id.num1)).setText(verified_work_count + "");
		((TextView) findViewById(R.id.num2)).setText(contacted_count + "");
		// Also kept in a field for the see-all-info popup; when absent, the location, price and
		// service rows keep their layout text.
		pro_service = user_home_info.optJSONObject("pro_service");
		if (pro_service != null) {
			String location = pro_service.optString("location");
			int price_min = pro_service.optInt("price_min");
			int price_max = pro_service.optInt("price_max");
			JSONArray services = pro_service.optJSONArray("services");
			((TextView) findViewById(R.id.text1)).setText(location + "");
			((TextView) findViewById(R.id.text2)).setText(price_min + "" + "~"
					+ "" + price_max);
			((TextView) findViewById(R.id.text3))
					.setText(JSONUtil.arryToString(services) + "");
		}
		// The counters bind last because they read the count fields set above.
		bindMidViewData(obj);
		bindBottomViewData(obj);
		bindBottomViewNumData();
	}

	private void bindBottomViewNumData() {
		TextView fans_num = (TextView) findViewById(R.id.fans_num);
		TextView concern_num = (TextView) findViewById(R.id.concern_num);
		TextView dian_zan_num = (TextView) findViewById(R.id.dian_zan_num);
		fans_num.setText("粉丝（" + follower_count + "）");// 粉丝
		concern_num.setText("关注（" + following_count + "）");// 关注
		dian_zan_num.setText("赞过的画册（" + col_liking_count + "）");
		// A row gets its listener only when its count is positive, so an empty list screen is
		// never opened; a listener set on an earlier load stays attached.
		if (follower_count > 0) {
			findViewById(R.id.fans_ll).setOnClickListener(this);
		}
		if (following_count > 0) {
			findViewById(R.id.concern_ll).setOnClickListener(this);

		}
		if (col_liking_count > 0) {
			findViewById(R.id.dian_zan_ll).setOnClickListener(this);

		}
	}

	private void bindBottomViewData(JSONObject obj) {
		JSONObject user_home_ideabook_list = obj
				.optJSONObject("user_home_ideabook_list");
		// A missing ideabook list leaves the section as it is.
		if (user_home_ideabook_list == null) {
			return;
		}
		// The header shows the server's total, which can differ from the number of rows in
		// collections.
		int total = user_home_ideabook_list.optInt("total");
		JSONArray collections = user_home_ideabook_list
				.optJSONArray("collections");
		((TextView) findViewById(R.id.inspiration_numtext)).setText("灵感画册 "
				+ total);
		MyGridView mygrid_view = (MyGridView) findViewById(R.id.mygrid_view);
		// A new adapter is built on each bind, so a reload replaces the grid contents rather than
		// appending.
		final SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(
				mActivity);
		mAdapter.setParams(isSelf);
		mygrid_view.setAdapter(mAdapter);
		mAdapter.setImgLoad(mImgLoad);
		linggangrid_list = JSONUtil.arrayToList(collections);
		mAdapter.setData(linggangrid_list);
		mAdapter.notifyDataSetChanged();
		mygrid_view
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In owner mode the adapter, told by setParams(isSelf), puts a create cell
						// at position 0, so later positions map to index - 1; e.g. an owner
						// tapping position 3 opens row 2.
						if (isSelf && position == 0) {
							IntentUtil.activityForward(mActivity,
									CreateInspirationActivity.class, null,
									false);
						} else if (linggangrid_list != null
								&& linggangrid_list.size() > 0) {
							int index = position;
							// the first cell is the "create" entry for the owner
							if (isSelf) {
								index = position - 1;
							}
							int col_id = linggangrid_list.get(index).optInt(
									"col_id");
							Bundle b = new Bundle();
							b.putInt("col_id", col_id);
							IntentUtil.activityForward(mActivity,
									AlbumColDetailActivity.class, b, false);
						}
					}
				});

	}

	private void bindMidViewData(JSONObject obj) {
		JSONObject user_home_work_list = obj
				.optJSONObject("user_home_work_list");
		LogUtil.d("DesignerSpaceActivity", "作品展示==user_home_work_list is "
				+ user_home_work_list);
		LinearLayout userwork_viewgroup = (LinearLayout) findViewById(R.id.userwork_viewgroup);
		TextView userwork_num = (TextView) findViewById(R.id.userwork_num);
		// Both the count and the list are hidden when the work list is missing or has no
		// collections.
		if (user_home_work_list == null) {
			userwork_num.setVisibility(View.GONE);
			userwork_viewgroup.setVisibility(View.GONE);
		} else {

			JSONArray collections = user_home_work_list
					.optJSONArray("collections");

			if (collections != null && collections.length() > 0) {
				userwork_num.setText("已验证作品  " + collections.length());
				// Cleared before adding so a reload from onResume does not duplicate the items.
				userwork_viewgroup.removeAllViews();
				for (int i = 0; i < collections.length(); i++) {
					final JSONObject jsonObject = collections.optJSONObject(i);
					String cover_pic = jsonObject.optString("cover_pic");
					String title = jsonObject.optString("title");
					String title_sub_3 = jsonObject.optString("title_sub_3");
					int work_design_price = jsonObject
							.optInt("work_design_price");
					int liked_count = jsonObject.optInt("liked_count");
					View view = mInflater.inflate(
							R.layout.designer_space_work_item, null);
					TextView price = (TextView) view.findViewById(R.id.price);
					if (work_design_price > 0) {
						price.setVisibility(View.VISIBLE);
						price.setText(work_design_price + "元/平米");
					} else {
						price.setVisibility(View.GONE);
					}
					RecyclingImageView img1 = (RecyclingImageView) view
							.findViewById(R.id.img1);
					ImageView zhezhao_img = (ImageView) view.findViewById(R.id.zhezhao_img);
					
					int showW = screeWidth - DisplayUtil.dipToPixel(10) * 2;
					// Cover and overlay are 4:3 at full width minus margins, e.g. 1020 wide gives
					// 765 high.
					int showH = showW * 3 / 4;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW, showH);
					img1.setLayoutParams(params);
					zhezhao_img.setLayoutParams(params);
					mImgLoad.loadImg(img1, cover_pic,
							R.drawable.default_fangkuai_pic);
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					TextView text2 = (TextView) view.findViewById(R.id.text2);
					if (StringUtil.checkStr(title)) {
						text1.setVisibility(View.VISIBLE);
						text1.setText(title + "");
					} else {
						text1.setVisibility(View.GONE);
					}
					if (StringUtil.checkStr(title_sub_3)) {
						text2.setVisibility(View.VISIBLE);
						text2.setText(title_sub_3 + "");
					} else {
						text2.setVisibility(View.GONE);
					}
					((TextView) view.findViewById(R.id.like_num)).setText(""
							+ liked_count);
					final ImageView img3 = (ImageView) view.findViewById(R.id.img3);
					final TextView like_num = (TextView) view
							.findViewById(R.id.like_num);
					View like_ll = view.findViewById(R.id.like_ll);

					OnClickListener onClickListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = jsonObject.optInt("id");
							Bundle b = new Bundle();
							b.putInt("col_id", id);
							IntentUtil.activityForward(mActivity,
									AlbumColDetailActivity.class, b, false);
						}
					};
					// Reset first, then selected if this collection's id is in likestatusArray. A
					// match also writes like_status 1 into the item so AsyLike later sends the
					// current state.
					img3.setSelected(false);
					int id = jsonObject.optInt("id");// 这个是集合内单个对象的id
					if (likestatusArray != null && likestatusArray.length() > 0) {
						for (int j = 0; j < likestatusArray.length(); j++) {
							int Id = likestatusArray.optInt(j);
							if (id == Id) {
								img3.setSelected(true);
								try {
									jsonObject.put("like_status", 1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					OnClickListener likeListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A user with no token is sent to login instead of toggling the like.
							if (!StringUtil.checkStr(UserData.userToken)) {
								IntentUtil.activityForward(mActivity,
										LoginActivity.class, null, false);
							} else {
								new AsyLike("", jsonObject, img3, like_num)
										.execute();
							}
						}
					};
					like_ll.setOnClickListener(likeListener);
					// Tapping anywhere else on the item opens the album detail with the item's
					// "id" as col_id.
					view.setOnClickListener(onClickListener);
					userwork_viewgroup.addView(view);
				}
			} else {
				userwork_num.setVisibility(View.GONE);
				userwork_viewgroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Toggles the like on one work item. The item, its heart image and its count view are captured
	 * when the task is built.
	 */
	private class AsyLike extends MyAsyncTask {
		JSONObject item;
		int like_status;
		ImageView img;
		TextView textView;

		protected AsyLike(String paramString, JSONObject item, ImageView img,
				TextView textView) {
			super(paramString);
			this.item = item;
			this.img = img;
			this.textView = textView;
			// Read once at construction, with 0 when the key is absent; this current state, not
			// the target state, is what goes to the server.
			like_status = item.optInt("like_status");
		}

		@Override
		protected Object doInBackground(Object... paramArrayOfParams) {
			int id = item.optInt("id");
			return mUserJsonService.action_collection_like(id, like_status);
		}

		@Override
		protected void onPostExecute(Object paramObject) {
			super.onPostExecute(paramObject);
			if (paramObject != null) {
				JSONObject jsonObject = ((JSONObject) paramObject);
				int liked_count = jsonObject.optInt("liked_count");
				if (textView != null) {
					textView.setText((liked_count + ""));
				}
				// Flips the heart from the state sent: sending 1 unselects it, sending 0 or
				// anything else selects it.
				if (like_status == 1) {
					img.setSelected(false);
				} else {
					img.setSelected(true);
				}

				try {
					// Stores the toggled state in the shared item so the next tap sends the
					// opposite; e.g. 0 becomes 1, 1 becomes 0.
					item.put("like_status", like_status <= 0 ? 1 : 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_img:
			share();
			break;
		case R.id.create_album_img:
		{
			Bundle openDemand = new Bundle();
			// Opens the form in a mode flagged by author_user_type 1 with a create-album heading.
			openDemand.putInt("author_user_type", 1);
			openDemand.putString("head_name", "创建作品画册");
			IntentUtil.activityForward(mActivity,
					MyDecratedFormActivity.class, openDemand, false);
		}
			
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.see_all_info:
			LogUtil.d(TAG, "查看全部信息==pro_service is " + pro_service);
			// pro_service is null until a load succeeds, or when the response had none; the popup
			// receives it as is.
			mPopuAllInfo.setData(pro_service, nick);
			mPopuAllInfo.popuView();
			break;

		case R.id.find_me_to_design:// 找TA设计
			// Created lazily on first tap and reused; the author's type and id are passed again
			// each time because a reload may change them.
			if (mFindmeToDesignService == null) {
				mFindmeToDesignService = new FindmeToDesignService(mActivity);
			}
			mFindmeToDesignService.setParams(author_type, author_id);
			mFindmeToDesignService.find_me_to_design();
			break;
		case R.id.designer_add_concern:
			// The util gets the follow button so it can reflect the new follow state on that view.
			if (mFollowUtil == null) {
				mFollowUtil = new FollowUtil(mActivity);
			}
			mFollowUtil.setView(designer_add_concern);
			mFollowUtil.setParams(author_id);
			mFollowUtil.follow();
			break;
		case R.id.designer_private:
			designer_private();
			break;
		case R.id.fans_ll:
			bottomActivityForward(UserFansActivity.class, follower_count);
			break;
		case R.id.concern_ll:
			bottomActivityForward(UserFollowingActivity.class, following_count);
			break;
		case R.id.dian_zan_ll:
			bottomActivityForward(UserLikePicAlbumActivity.class,
					col_liking_count);
			break;

		default:
			break;
		}
	}

	/**
	 * The popup is built once with the owner flag, but the share data is set on every tap so it
	 * follows the latest load.
	 */
	private void share() {
		if (mPopupShare == null) {
			mPopupShare = new PopupShare(mActivity, root, isSelf);
		}
		mPopupShare.setObjParams(share);
		mPopupShare.showPopupWindow();
	}

	/**
	 * Requires login, then acts only for author_type 1; phone-verified users go on to
	 * AsyDemandInfo, others to phone verification.
	 */
	private void find_me_to_design() {
		if (!StringUtil.checkStr(UserData.userToken)) {// 没有登陆
			IntentUtil.activityForward(mActivity, LoginActivity.class, null,
					false);
		} else {// 已经登陆
			if (author_type == 1) {// 是设计师时才能使用
				if (StringUtil.checkStr(UserData.mobile_auth)) {
					new AsyDemandInfo("").execute();
				} else {// 手机号认证
					IntentUtil.activityForward(mActivity,
							VerifyPhoneNumActivity.class, null, false);
				}
			}
		}
	}

	/**
	 * 私信设计师
	 */
	private void designer_private() {

		if (!StringUtil.checkStr(UserData.userToken)) {// 没有登陆
			IntentUtil.activityForward(mActivity, LoginActivity.class, null,
					false);
		} else {// 已经登陆
			// Whether messaging is allowed is decided by the server before any conversation opens.
			new AsyVerifyCanPrivate("").execute();
		}

	}

	private class AsyVerifyCanPrivate extends MyAsyncTask {

		protected AsyVerifyCanPrivate(String paramString) {
			super(paramString);
		}

		@Override
		protected Object doInBackground(Object... paramArrayOfParams) {
			// Asks about the dialog with this author; the second argument is passed as 1.
			return mUserJsonService.my_letter_dialog(author_id, 1);
		}

		@Override
		protected void onPostExecute(Object paramObject) {
			super.onPostExecute(paramObject);
			if (paramObject != null) {
				JSONObject resultObj = ((JSONObject) paramObject).optJSONObject("data");
				// Takes "my_letter_dialog" from inside "data" when "data" exists; otherwise the
				// top-level object is read directly.
				resultObj = resultObj == null ? (JSONObject) paramObject : resultObj.optJSONObject("my_letter_dialog");
				int letter_send_allow = resultObj.optInt("letter_send_allow");
				String letter_deny_tips = resultObj
						.optString("letter_deny_tips");
				// A value of zero or less shows the server's deny tips; any positive value opens
				// the conversation with the author's id and nick.
				if (letter_send_allow <= 0) {
					ToastUtil.showToast(mActivity, 0, letter_deny_tips + "",
							true);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("rel_user_id", author_id);
					bundle.putString("rel_user_nick", nick);
					IntentUtil.activityForward(mActivity,
							MyPrivateConversationActivity.class, bundle, false);
				}
			}
		}

	}

	private class AsyDemandInfo extends MyAsyncTask {

		protected AsyDemandInfo(String paramString) {
			super(paramString);
		}

		@Override
		protected Object doInBackground(Object... paramArrayOfParams) {
			return mUserJsonService.getSettingsUserinfo();
		}

		@Override
		protected void onPostExecute(Object paramObject) {
			super.onPostExecute(paramObject);
			JSONObject settingsUserinfoObj = (JSONObject) paramObject;
			// A null result means the settings request failed, so only a toast is shown.
			if (settingsUserinfoObj == null) {
				ToastUtil.showToast(mActivity, 0, "获取数据失败~", true);
			} else {
				JSONObject demand_info = settingsUserinfoObj
						.optJSONObject("demand_info");// 这里是当有的时候，就不返回到编辑界面
														// 直接到达需求详情界面
				if (demand_info == null) {
					IntentUtil.activityForward(mActivity,
							MyDecratedFormActivity.class, null, false);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("decrated_demand_info",
							demand_info.toString());
					bundle.putInt("author_id", author_id);
					bundle.putBoolean("isYuyue", true);
					IntentUtil.activityForward(mActivity,
							MyDecratedDemandActivity.class, bundle, false);
				}
			}
		}
	}

	/**
	 * Passes the author's id and the count shown on the row, so the target screen knows which
	 * user's list it is and how many entries to expect.
	 */
	public void bottomActivityForward(Class<?> clazz, int num) {
		Bundle bundle = new Bundle();
		bundle.putInt("author_id", author_id);
		bundle.putInt("num", num);
		IntentUtil.activityForward(mActivity, clazz, bundle, false);
	}

}
