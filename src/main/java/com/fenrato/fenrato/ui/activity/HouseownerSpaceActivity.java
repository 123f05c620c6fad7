/*
 * Shows a user's space screen: it reads author_id from the launching intent, works out whether
 * that user is the one logged in, then fetches follow status and space details on a background
 * task and binds them into the header, counters, show-home album, discussion list and
 * inspiration-album grid. onInit must create the services and read the params before finding
 * views, and find views before starting the load, because the task's result handler uses both.
 * Binding writes shared fields (counts, col_id, linggangrid_list, share) that the single onClick
 * switch and the grid listener read later. onResume reloads the owner's own space when a global
 * refresh flag is set.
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
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.MyScrollView;
import com.fenrato.fenrato.utils.FollowUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.sydatro.PopupShare;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房主空间页面
 *
 */
public class HouseownerSpaceActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "HouseownerSpaceActivity";
	private View root;
	private View body_ll;
	private int author_id; // 空间主人的id
	private PopupShare mPopupShare;
	private JSONObject share;
	/**
	 * Screen width in pixels, read once in onInit and used only to size the show-home cover image.
	 */
	private int screeWidth;
	private MyScrollView scrollview;
	private ImageView designer_add_concern, share_img;
	private DesignerJsonService mDesignerJsonService;
	private UserJsonService mUserJsonService;
	private JSONArray following_ids; // 搜索的关注结果
	/**
	 * True only when author_id, as a string, equals UserData.userId; it hides the follow/bottom
	 * menu, renames the show-home label and shifts grid positions by one.
	 */
	private boolean isSelf = false;

	private int col_liking_count, following_count, follower_count; // 赞过的画册数;关注数;粉丝数

	private FollowUtil mFollowUtil; // 关注封装类

	private View concern_private_ll; // 底部的菜单项

	@Override
	protected void onInit(Bundle bundle) {
		super.onInit(bundle);
		setContentView(R.layout.house_owner_space);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		screeWidth = ScreenUtil.getWidth(mActivity);

		// Params come first so author_id and isSelf are set before the load starts, and views are
		// found before initData because onPostExecute touches body_ll and designer_add_concern.
		initParams();
		initView();
		initData();
	}

	private void initView() {
		root = findViewById(R.id.root);
		body_ll = findViewById(R.id.body_ll);
		// The body stays invisible until a non-null result arrives; a failed load leaves the
		// screen showing only the header controls.
		body_ll.setVisibility(View.INVISIBLE);
		concern_private_ll = findViewById(R.id.concern_private_ll); // 底部菜单

		findViewById(R.id.back_img).setOnClickListener(this);
		share_img = (ImageView) findViewById(R.id.share_img);
		share_img.setOnClickListener(this);
		scrollview = (MyScrollView) findViewById(R.id.scrollview);

		designer_add_concern = (ImageView) findViewById(R.id.designer_add_concern);
		designer_add_concern.setOnClickListener(this);
	}

	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Bundle.getInt returns 0 when the key is absent, so a missing id loads the space for
			// id 0.
			author_id = b.getInt("author_id");
			LogUtil.d("isSelf", "initParams()==author_id is " + author_id + ",UserData.userId is " + UserData.userId);

			// The id is compared as text, e.g. author_id 42 becomes "42" and matches a userId of
			// "42"; with no extras isSelf stays false.
			if ((author_id + "").equals(UserData.userId)) {
				isSelf = true;
				LogUtil.d("isSelf", "isSelf is " + isSelf);
			}
		}
	}

	private void initData() {
		// Each call starts a new task; onResume may call this again to refresh the whole page.
		new AsyLoadData("").execute();
	}

	private void bindviewData(JSONObject obj) {

		JSONObject user_home_info = obj.optJSONObject("user_home_info");
		// Binding expects the response to hold user_home_info with a nested user_info object.
		JSONObject user_info = user_home_info.optJSONObject("user_info");
		String nick = user_info.optString("nick");
		String face = user_info.optString("face");
		String location = user_info.optString("location");

		// Kept for the share popup, which reads it each time it is shown.
		share = user_info.optJSONObject("share");

		// 赞过的画册数;关注数;粉丝数
		col_liking_count = user_info.optInt("col_liking_count");
		following_count = user_info.optInt("following_count");
		follower_count = user_info.optInt("follower_count");

		ImageView head_img = (ImageView) findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, face, R.drawable.head_pic_default);

		// Nick and location are only written when StringUtil.checkStr accepts them; otherwise the
		// layout's own text stays.
		if (StringUtil.checkStr(nick)) {
			TextView nick_text = (TextView) findViewById(R.id.nick_text);
			nick_text.setText(nick + "");
		}
		if (StringUtil.checkStr(location)) {
			TextView location_text = (TextView) findViewById(R.id.location);
			location_text.setText(location + "");
		}

		bindBottom2ViewData();// 粉丝、关注、赞过的画册数量显示

		// 展示作品
		bindMidViewData(obj);
		// 房主讨论
		bindViewDiscussData(obj);
		// 灵感画册
		bindBottomViewData(obj);

		// The bottom follow/private-message bar is hidden on the user's own space.
		if (isSelf) {
			concern_private_ll.setVisibility(View.GONE);
		}

	}

	private void bindBottom2ViewData() {

		// A zero count keeps the layout's default label and attaches no listener, so the row does
		// nothing when tapped; e.g. follower_count 3 shows 粉丝（3） and makes fans_ll open the fans
		// list.
		if (follower_count > 0) {
			TextView fans_num = (TextView) findViewById(R.id.fans_num);
			fans_num.setText("粉丝（" + follower_count + "）");

			findViewById(R.id.fans_ll).setOnClickListener(this);
		}
		if (following_count > 0) {
			TextView concern_num = (TextView) findViewById(R.id.concern_num);
			concern_num.setText("关注（" + following_count + "）");

			findViewById(R.id.concern_ll).setOnClickListener(this);
		}
		if (col_liking_count > 0) {
			TextView dian_zan_num = (TextView) findViewById(R.id.dian_zan_num);
			dian_zan_num.setText("赞过的画册（" + col_liking_count + "）");

			findViewById(R.id.dian_zan_ll).setOnClickListener(this);
		}

	}

	// 房主讨论
	private void bindViewDiscussData(JSONObject obj) {
		JSONObject user_home_topic_list = obj.optJSONObject("user_home_topic_list");

		final View userdiscuss_ll = findViewById(R.id.userdiscuss_ll);

		if (user_home_topic_list == null) {
			userdiscuss_ll.setVisibility(View.GONE);
		} else {
			// optInt yields 0 when topic_total is missing, which hides the section like an empty
			// list.
			int topic_total = user_home_topic_list.optInt("topic_total"); // 帖子数量

			if (topic_total <= 0) {
				userdiscuss_ll.setVisibility(View.GONE);
			} else {
				userdiscuss_ll.setVisibility(View.VISIBLE);

				TextView userdiscuss_num = (TextView) userdiscuss_ll.findViewById(R.id.userdiscuss_num);

				TextView see_all_discussiinfo = (TextView) userdiscuss_ll.findViewById(R.id.see_all_discussiinfo);
				see_all_discussiinfo.setOnClickListener(this);

				LinearLayout discuss_viewgroup = (LinearLayout) userdiscuss_ll.findViewById(R.id.discuss_viewgroup);

				// The header shows topic_total, while the rows below are built from topic_list,
				// which may hold fewer items than the total.
				userdiscuss_num.setText("讨论  " + topic_total);

				JSONArray topic_list = user_home_topic_list.optJSONArray("topic_list");// 帖子列表
				// Old rows are cleared so that a reload from onResume does not append duplicates.
				discuss_viewgroup.removeAllViews();
				for (int i = 0; i < topic_list.length(); i++) {
					// Declared final so the row's click listener can read the topic id when
					// tapped.
					final JSONObject objItem = topic_list.optJSONObject(i);
					View view = mInflater.inflate(R.layout.house_owner_topic_item, null);
					RecyclingImageView img = (RecyclingImageView) view.findViewById(R.id.img);
					TextView title_text = (TextView) view.findViewById(R.id.title_text);
					TextView comment_text = (TextView) view.findViewById(R.id.comment_text);
					TextView reply_text = (TextView) view.findViewById(R.id.reply_text);

					String pic = objItem.optString("pic");
					String title = objItem.optString("title");
					int reply_count = objItem.optInt("reply_count");
					String latest_content = objItem.optString("latest_content");

					mImgLoad.loadImg(img, pic, R.drawable.default_fangkuai_pic);
					title_text.setText(title + "");
					comment_text.setText(latest_content + "");
					reply_text.setText("回应  " + reply_count);

					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转到帖子详情页面
							int id = objItem.optInt("id");

							Bundle b = new Bundle();
							b.putInt("comment_id", id);
							IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, b, false);
						}
					});
					discuss_viewgroup.addView(view);
				}

			}
		}
	}

	// 展示作品
	private void bindMidViewData(JSONObject obj) {

		View houseowner_showhome = findViewById(R.id.houseowner_showhome);
		TextView userwork_num = (TextView) findViewById(R.id.userwork_num);

		JSONObject user_home_showhome = obj.optJSONObject("user_home_showhome");
		if (user_home_showhome == null) {
			houseowner_showhome.setVisibility(View.GONE);
			userwork_num.setVisibility(View.GONE);
		} else {
			JSONObject showhome = user_home_showhome.optJSONObject("showhome");
			if (showhome == null) {
				houseowner_showhome.setVisibility(View.GONE);
				userwork_num.setVisibility(View.GONE);
			} else {
				// 我的
				if (isSelf) {
					userwork_num.setText("我的家");
				}

				// Stored in a field because onClick opens this album when houseowner_showhome is
				// tapped.
				col_id = showhome.optInt("id"); // 画册id,跳转使用
				houseowner_showhome.setOnClickListener(this);

				String cover_pic = showhome.optString("cover_pic");
				int diary_count = showhome.optInt("diary_count");
				String title = showhome.optString("title");
				String title_sub = showhome.optString("title_sub");
				int liked_count = showhome.optInt("liked_count");

				RecyclingImageView img1 = (RecyclingImageView) findViewById(R.id.img1);
				ImageView zhezhao_img = (ImageView) findViewById(R.id.zhezhao_img);
				// The cover fills the width minus 10dp on each side at a 4:3 ratio; e.g. a 1080px
				// screen where 10dp is 30px gives 1020 by 765. The mask image gets the same params
				// so it covers the picture exactly.
				int showW = screeWidth - DisplayUtil.dipToPixel(10) * 2;
				int showH = showW * 3 / 4;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW, showH);
				img1.setLayoutParams(params);
				zhezhao_img.setLayoutParams(params);

				mImgLoad.loadImg(img1, cover_pic, R.drawable.default_fangkuai_pic);

				TextView dialary_text = (TextView) findViewById(R.id.dialary_text);
				TextView text1 = (TextView) findViewById(R.id.text1);
				TextView text2 = (TextView) findViewById(R.id.text2);
				TextView like_num = (TextView) findViewById(R.id.like_num);

				// The diary label is hidden when the count is zero or less.
				if (diary_count <= 0) {
					dialary_text.setVisibility(View.GONE);
				} else {
					dialary_text.setVisibility(View.VISIBLE);
					dialary_text.setText("日记 " + diary_count);// 日记的数目
				}

				text1.setText(title + "");
				text2.setText(title_sub + "");
				like_num.setText(liked_count + "");

			}

		}
	}

	// 灵感画册
	private void bindBottomViewData(JSONObject obj) {

		JSONObject user_home_ideabook_list = obj.optJSONObject("user_home_ideabook_list");
		// A missing list counts as 0, so the else branch only runs when user_home_ideabook_list is
		// non-null.
		int total = user_home_ideabook_list == null ? 0 : user_home_ideabook_list.optInt("total"); // 灵感画册数

		View inspiration_ll = findViewById(R.id.inspiration_ll);
		if (total <= 0) {
			inspiration_ll.setVisibility(View.GONE);
		} else {

			JSONArray collections = user_home_ideabook_list.optJSONArray("collections"); // 灵感画册列表
			TextView inspiration_numtext = (TextView) findViewById(R.id.inspiration_numtext);
			inspiration_numtext.setText("灵感画册 " + total);

			MyGridView mygrid_view = (MyGridView) findViewById(R.id.mygrid_view);

			TextView more_inspiration_album = (TextView) findViewById(R.id.more_inspiration_album);
			more_inspiration_album.setOnClickListener(this);
			SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(mActivity);
			mygrid_view.setAdapter(mAdapter);

			mAdapter.setImgLoad(mImgLoad);
			// The converted list is also kept in a field so item clicks can look up col_id by
			// position.
			mAdapter.setData(linggangrid_list = JSONUtil.arrayToList(collections));
			mAdapter.setParams(isSelf);

			LogUtil.d(TAG, "linggangrid_list.size is " + linggangrid_list.size());
			mAdapter.notifyDataSetChanged();

			// 灵感画册点击
			mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 自己的第一位都是加号

					if (isSelf && position == 0) {
						IntentUtil.activityForward(mActivity, CreateInspirationActivity.class, null, false);

					} else {
						if (linggangrid_list != null && linggangrid_list.size() > 0) {
							int temp_pos = position;
							// 自己的空间，先减一，因为第一位都是加号
							if (isSelf) {
								// On the own space the add tile shifts every album by one, e.g.
								// tapping position 3 opens list index 2.
								temp_pos = position - 1;
							}
							int col_id = linggangrid_list.get(temp_pos).optInt("col_id");
							Bundle b = new Bundle();
							b.putInt("col_id", col_id);
							IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);

						}

					}

				}
			});
		}

	}

	/**
	 * Null until an inspiration section with a positive total is bound; the item-click handler
	 * checks for that.
	 */
	ArrayList<JSONObject> linggangrid_list;
	private int col_id; // 展示作品的画册id

	@Override
	public void onClick(View v) {
		// Shared by the discussion and album cases, which both pass only author_id.
		Bundle bundle = new Bundle();

		switch (v.getId()) {

		case R.id.share_img:
			share();
			break;

		// 返回
		case R.id.back_img:
			finish();
			break;

		case R.id.designer_add_concern:
			// One FollowUtil is created lazily and reused; the view and author id are set again on
			// every tap before follow().
			if (mFollowUtil == null) {
				mFollowUtil = new FollowUtil(mActivity);
			}
			mFollowUtil.setView(designer_add_concern);
			mFollowUtil.setParams(author_id);
			mFollowUtil.follow();
			break;

		case R.id.fans_ll:
			// The target screens receive the count as num along with author_id, via
			// bottomActivityForward.
			bottomActivityForward(UserFansActivity.class, follower_count);

			break;
		case R.id.concern_ll:
			bottomActivityForward(UserFollowingActivity.class, following_count);

			break;
		case R.id.dian_zan_ll:
			bottomActivityForward(UserLikePicAlbumActivity.class, col_liking_count);
			break;

		case R.id.see_all_discussiinfo:
			// 全部讨论
			bundle.putInt("author_id", author_id);
			IntentUtil.activityForward(mActivity, MoreDisscussActivity.class, bundle, false);
			break;
		case R.id.more_inspiration_album:
			// 全部画册
			bundle.putInt("author_id", author_id);
			IntentUtil.activityForward(mActivity, MoreInspirationPicAlbumActivity.class, bundle, false);
			break;

		case R.id.houseowner_showhome:
			Bundle b = new Bundle();
			b.putInt("col_id", col_id);
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);

			break;

		default:
			break;
		}
	}

	/**
	 * 作品分享
	 */
	private void share() {
		// The popup is built once, but share data is set before each show because a reload may
		// replace share.
		if (mPopupShare == null) {
			mPopupShare = new PopupShare(mActivity, root, false);
		}
		mPopupShare.setObjParams(share);
		mPopupShare.showPopupWindow();
	}

	/**
	 * Opens clazz with extras author_id and num, the keys the fans, following and liked-album
	 * screens are given.
	 */
	public void bottomActivityForward(Class clazz, int num) {
		Bundle bundle = new Bundle();
		bundle.putInt("author_id", author_id);
		bundle.putInt("num", num);
		IntentUtil.activityForward(mActivity, clazz, bundle, false);
	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String filePath) {
			super(filePath);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// 关注状态
			following_ids = mUserJsonService.getUsers_follow_status(author_id + "");

			// This return value becomes result; null leaves the body hidden and skips all binding.
			return mDesignerJsonService.getDesignerSpaceDetail(author_id + "");
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				LogUtil.d(TAG, "房主空间==result is " + result);
				body_ll.setVisibility(View.VISIBLE);

				// The follow button is cleared first and selected only if author_id appears in
				// following_ids, so a reload drops a stale selected state.
				designer_add_concern.setSelected(false);
				if (following_ids != null) {
					for (int i = 0; i < following_ids.length(); i++) {
						int id = following_ids.optInt(i);
						if (id == author_id) {
							designer_add_concern.setSelected(true);
						}
					}
				}

				bindviewData((JSONObject) result);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSelf) {
			// The flag is cleared before reloading so one set of the flag triggers one refresh,
			// and only on the user's own space.
			if (GlobalFlag.need_refresh_my) {
				GlobalFlag.need_refresh_my = false;
				initData();
			}
		}

	}
}
