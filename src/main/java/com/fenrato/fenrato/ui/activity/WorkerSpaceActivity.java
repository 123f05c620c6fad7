/*
 * Shows a user's space page for the id passed as the "author_id" extra. onInit reads that id,
 * wires the click handlers and starts a background task that fetches the follow status and the
 * space detail JSON. When a result arrives, the hidden body is shown, the follow button is marked
 * if the id is among the returned follow ids, and bindviewData fills the header, rating stars,
 * service info, first review, verified projects and collection grid. Values saved during binding
 * (share, nick, pro_service, author_type) are read later by the click handlers for sharing, the
 * full-info popup and the hire and follow actions.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.PopuWorkerAllInfo;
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
 * @ClassName: WorkerSpaceActivity
 * @Description: 工长空间
 */
public class WorkerSpaceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used by the background task to fetch the space detail for author_id.
	 */
	private DesignerJsonService mDesignerJsonService;
	private int screeWidth;

	private PopuWorkerAllInfo mPopuWorkerAllInfo;

	private View root;
	/**
	 * Set during binding and handed to the full-info popup; stays null until data loads or when
	 * the response has no "pro_service".
	 */
	private JSONObject pro_service;

	private int author_id;
	/**
	 * Share parameters from user_info, passed to the share popup on every share tap.
	 */
	private JSONObject share;
	private PopupShare mPopupShare;
	/**
	 * Taken from "user_type" and passed with author_id to the hire service.
	 */
	private int author_type;
	private FollowUtil mFollowUtil;

	private View body_ll;
	private ImageView designer_add_concern;
	/**
	 * Written in doInBackground and read in onPostExecute to decide the follow button's selected
	 * state.
	 */
	private JSONArray following_ids;
	private View rating_ll;
	private TextView find_me_to_design;
	private TextView mark_text;

	private FindmeToDesignService mFindmeToDesignService;
	private static final String TAG = "DesignerSpaceActivity";

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.work_space);

		mDesignerJsonService = new DesignerJsonService(mActivity);
		screeWidth = ScreenUtil.getWidth(mActivity);

		// The id must be read before initData, because the task builds its requests from
		// author_id.
		initParams();
		initView();
		initData();

		// share() and the full-info popup use root, so these must exist before their buttons can
		// be tapped.
		root = findViewById(R.id.root);
		mPopuWorkerAllInfo = new PopuWorkerAllInfo(mActivity, mInflater, root);

	}

	private void initView() {
		body_ll = findViewById(R.id.body_ll);
		// The body stays invisible until a non-null result arrives, so a failed load never shows
		// the unfilled layout.
		body_ll.setVisibility(View.INVISIBLE);

		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
		findViewById(R.id.see_all_info).setOnClickListener(this);
		mark_text = (TextView) findViewById(R.id.mark_text);
		mark_text.setText("工长");
		
		rating_ll = findViewById(R.id.rating_ll);
		rating_ll.setVisibility(View.VISIBLE);
		
		find_me_to_design = (TextView) findViewById(R.id.find_me_to_design);
		// The layout's hire button gets a different background here.
		find_me_to_design.setBackgroundResource(R.drawable.find_me_to_work);
		find_me_to_design.setOnClickListener(this);
		
		designer_add_concern = (ImageView) findViewById(R.id.designer_add_concern);
		designer_add_concern.setOnClickListener(this);

	}

	private void initParams() {
		// Without extras, author_id stays 0 and the requests are sent with "0".
		Bundle b = getIntent().getExtras();
		if (b != null) {
			author_id = b.getInt("author_id");
		}
	}

	private void initData() {
		new AsyLoadData("").execute();
	}

	public void bindviewData(JSONObject obj) {

		// Expects the response to hold "user_home_info" with a "user_info" object; either being
		// absent leaves a null that is dereferenced on the next lines.
		JSONObject user_home_info = obj.optJSONObject("user_home_info");
		JSONObject user_info = user_home_info.optJSONObject("user_info");
		share = user_info.optJSONObject("share");
		author_type = user_info.optInt("user_type");
		String front_pic = user_info.optString("top_pic");
		// Kept in a field, because the full-info popup needs it later.
		nick = user_info.optString("nick");
		String face = user_info.optString("face");
		int designer_sex = user_info.optInt("gender");
		int review_count = user_info.optInt("review_count");
		int verified_work_count = user_info.optInt("verified_work_count");
		int contacted_count = user_info.optInt("contacted_count");

		ImageView head_img = (ImageView) findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, face, R.drawable.head_pic_default);

		if (StringUtil.checkStr(nick)) {
			((TextView) findViewById(R.id.nick_text)).setText(nick + "");
		}

		((TextView) findViewById(R.id.num1)).setText(verified_work_count + "");
		((TextView) findViewById(R.id.num1_zuoping_text)).setText("个施工项目");
		((TextView) findViewById(R.id.num2)).setText(contacted_count + "");
		((TextView) findViewById(R.id.comment_num_text)).setText(review_count + "条评价");

		JSONObject pro_ratings = user_home_info.optJSONObject("pro_ratings");

		showPro_ratings(pro_ratings);

		pro_service = user_home_info.optJSONObject("pro_service");
		// Without pro_service, text1 to text4 keep their layout values and the popup later gets
		// null.
		if (pro_service != null) {
			String location = pro_service.optString("location");
			String native_place = pro_service.optString("native_place");
			int exp_years = pro_service.optInt("exp_years");
			int price_min = pro_service.optInt("price_min");
			int price_max = pro_service.optInt("price_max");
			JSONArray services = pro_service.optJSONArray("services");
			JSONArray styles = pro_service.optJSONArray("styles");

			String slogan = pro_service.optString("slogan");
			String bio = pro_service.optString("bio");
			((TextView) findViewById(R.id.text1)).setText(location + "");
			((TextView) findViewById(R.id.text2)).setText(native_place + "");
			((TextView) findViewById(R.id.text3)).setText(exp_years + "年");
			((TextView) findViewById(R.id.text4)).setText(JSONUtil.arryToString(services) + "");

		}

		JSONObject user_home_review_list = obj.optJSONObject("user_home_review_list");
		user_home_review_list(user_home_review_list);

		bindMidViewData(obj);
		bindBottomViewData(obj);

	}

	/**
	 * Shows only the first review, and the count text there is the number of reviews returned
	 * rather than user_info's review_count; with no list or an empty one, the whole block is
	 * hidden.
	 */
	private void user_home_review_list(JSONObject jsonObj) {

		View work_home_review_root = findViewById(R.id.work_home_review_root);

		if (jsonObj == null) {
			work_home_review_root.setVisibility(View.GONE);
		} else {

			JSONArray reviews = jsonObj.optJSONArray("reviews");
			if (reviews == null || reviews.length() <= 0) {
				work_home_review_root.setVisibility(View.GONE);
				return;
			}

			work_home_review_root.setVisibility(View.VISIBLE);
			TextView comment_num_text = (TextView) work_home_review_root.findViewById(R.id.comment_num_text);
			CircularImage head_img = (CircularImage) work_home_review_root.findViewById(R.id.head_img);
			TextView nick_text = (TextView) work_home_review_root.findViewById(R.id.nick_text);
			TextView desc_comment_text = (TextView) work_home_review_root.findViewById(R.id.desc_comment_text);

			LinearLayout rating1_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating1_group);
			LinearLayout rating2_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating2_group);
			LinearLayout rating3_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating3_group);
			LinearLayout rating4_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating4_group);

			// The "see all comments" listener is set only when there is at least one review.
			work_home_review_root.findViewById(R.id.see_all_comment_text).setOnClickListener(this);

			JSONObject item0 = reviews.optJSONObject(0);

			int rating1 = item0.optInt("rating1");
			int rating2 = item0.optInt("rating2");
			int rating3 = item0.optInt("rating3");
			int rating4 = item0.optInt("rating4");
			String content = item0.optString("content");
			String user_nick = item0.optString("user_nick");
			String user_face = item0.optString("user_face");

			if (StringUtil.checkStr(user_face)) {
				// Appending the current time makes the URL differ on every load.
				user_face = user_face + "?time=" + System.currentTimeMillis();
				mImgLoad.loadImg(head_img, user_face, R.drawable.head_pic_default);
				
			}

			comment_num_text.setText(reviews.length() + "条评价");
			if (StringUtil.checkStr(user_nick)) {
				nick_text.setText(user_nick);
			}
			desc_comment_text.setText(content + "");

			showCommentRating(rating1_group, rating1);
			showCommentRating(rating2_group, rating2);
			showCommentRating(rating3_group, rating3);
			showCommentRating(rating4_group, rating4);

		}

	}

	/**
	 * Adds one 10dp star per rating point, each with a 4dp right margin; a rating of 3 gives three
	 * stars. A rating of 0 or less leaves the group as the layout had it.
	 */
	private void showCommentRating(LinearLayout rating_group, int rating) {
		if (rating > 0) {
			rating_group.removeAllViews();
			int w = DisplayUtil.dipToPixel(10);
			for (int i = 0; i < rating; i++) {
				ImageView imgView = new ImageView(mActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
				params.rightMargin = DisplayUtil.dipToPixel(4);
				imgView.setLayoutParams(params);
				imgView.setBackgroundResource(R.drawable.grade_star);
				rating_group.addView(imgView);
			}
		}
	}

	/**
	 * Draws up to five star items from "pro_ratings_stars"; the number text is hidden at 0.5 stars
	 * or fewer.
	 */
	private void showPro_ratings(JSONObject pro_ratings) {
		if (pro_ratings != null) {

			double pro_ratings_stars = pro_ratings.optDouble("pro_ratings_stars");// 几颗星
			double pro_ratings_num = pro_ratings.optDouble("pro_ratings");// 评分

			LinearLayout rating_group = (LinearLayout) findViewById(R.id.rating_group);
			TextView rating_num_text = (TextView) findViewById(R.id.rating_num_text);
			rating_group.removeAllViews();

			if (pro_ratings_stars <= 0.5) {
				rating_num_text.setVisibility(View.GONE);
			} else {
				rating_num_text.setText(pro_ratings_num + "");
			}

			// Truncation splits the star value into whole and fractional parts; 4.5 gives 4 and
			// 0.5.
			int pro_ratings_stars_int = (int) pro_ratings_stars;
			double double_differ = pro_ratings_stars - pro_ratings_stars_int;

			for (int i = 0; i < 5; i++) {
				View view = mInflater.inflate(R.layout.rating_img_item, null);
				ImageView rating_img1 = (ImageView) view.findViewById(R.id.rating_img1);
				ImageView rating_img2 = (ImageView) view.findViewById(R.id.rating_img2);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = DisplayUtil.dipToPixel(4);
				rating_img1.setLayoutParams(params);
				rating_img2.setLayoutParams(params);

				// When the score is below 0.5, all five items are added with only their inflated
				// first image, giving five unfilled stars.
				if (pro_ratings_num < 0.5) {
					rating_img2.setVisibility(View.GONE);
				} else {
					if (double_differ < 0.5) {
						if (i == pro_ratings_stars_int) {
							// Returning here stops at the whole-star count, so 3.2 shows three
							// full stars and no empty ones after them.
							return;
						}
					} else if (double_differ >= 0.5 && double_differ < 1) {
						// Example: 3.7 gives int 3 and differ 0.7. Items 0 to 2 get full stars and
						// item 3 is set to a half star and added before break leaves the loop.
						if (i == pro_ratings_stars_int) {
							rating_img1.setVisibility(View.VISIBLE);
							rating_img1.setBackgroundResource(R.drawable.grade_star_none);
							rating_img2.setBackgroundResource(R.drawable.grade_star);
							rating_group.addView(view);
							break;
						}
					}
					// Items before the whole-star count become full stars, with the half-star
					// overlay hidden.
					rating_img1.setBackgroundResource(R.drawable.grade_star);
					rating_img2.setVisibility(View.GONE);
				}

				rating_group.addView(view);
			}

		}
	}

	/**
	 * Nothing is changed when the response has no collection list.
	 */
	private void bindBottomViewData(JSONObject obj) {
		JSONObject user_home_ideabook_list = obj.optJSONObject("user_home_ideabook_list");
		if (user_home_ideabook_list == null) {
			return;
		}
		int total = user_home_ideabook_list.optInt("total");
		JSONArray collections = user_home_ideabook_list.optJSONArray("collections");

		((TextView) findViewById(R.id.inspiration_numtext)).setText("灵感画册 " + total);
		MyGridView mygrid_view = (MyGridView) findViewById(R.id.mygrid_view);
		SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(mActivity);
		mygrid_view.setAdapter(mAdapter);
		mAdapter.setImgLoad(mImgLoad);
		// Stored in a field, because the item click handler looks up the tapped position in this
		// same list.
		linggangrid_list = JSONUtil.arrayToList(collections);
		mAdapter.setData(linggangrid_list);
		mAdapter.notifyDataSetChanged();
		mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens the album detail for the tapped collection, passing its "col_id".
				if (linggangrid_list != null && linggangrid_list.size() > 0) {
					int col_id = linggangrid_list.get(position).optInt("col_id");
					Bundle b = new Bundle();
					b.putInt("col_id", col_id);
					IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);

				}

			}
		});

	}

	/**
	 * Collection list backing the grid; null until bindBottomViewData runs.
	 */
	ArrayList<JSONObject> linggangrid_list;

	private void bindMidViewData(JSONObject obj) {
		JSONObject user_home_work_list = obj.optJSONObject("user_home_work_list");
		LogUtil.d(TAG, "作品展示==user_home_work_list is " + user_home_work_list);
		LinearLayout userwork_viewgroup = (LinearLayout) findViewById(R.id.userwork_viewgroup);
		TextView userwork_num = (TextView) findViewById(R.id.userwork_num);

		// A missing work list or an empty one hides both the count and the container.
		if (user_home_work_list == null) {
			userwork_num.setVisibility(View.GONE);
			userwork_viewgroup.setVisibility(View.GONE);
		} else {
			JSONArray collections = user_home_work_list.optJSONArray("collections");
			if (collections == null || collections.length() <= 0) {
				userwork_num.setVisibility(View.GONE);
				userwork_viewgroup.setVisibility(View.GONE);
				return;
			} else {
				userwork_num.setText("已验证项目  " + collections.length());
			}

			// Clearing first keeps a second bind from adding duplicate items.
			userwork_viewgroup.removeAllViews();

			for (int i = 0; i < collections.length(); i++) {

				// Final so the click listener below can read the item's "id" when the view is
				// tapped.
				final JSONObject jsonObject = collections.optJSONObject(i);
				final String cover_pic = jsonObject.optString("cover_pic");
				String title = jsonObject.optString("title");
				String title_sub_3 = jsonObject.optString("title_sub_3");
				String cost_total_text = jsonObject.optString("cost_total_text");
				int work_design_price = jsonObject.optInt("work_design_price");
				int liked_count = jsonObject.optInt("liked_count");
				View view = mInflater.inflate(R.layout.designer_space_work_item, null);
				RecyclingImageView img1 = (RecyclingImageView) view.findViewById(R.id.img1);
				ImageView zhezhao_img = (ImageView) view.findViewById(R.id.zhezhao_img);

				// Width is the screen minus 10dp on each side, and height is three quarters of it;
				// if dipToPixel(10) is 30 on a 1080-pixel-wide screen, the image is 1020 by 765.
				int showW = screeWidth - DisplayUtil.dipToPixel(10) * 2;// 图片的宽
				int showH = showW * 3 / 4;// 默认比例宽:高=4:3

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW, showH);
				img1.setLayoutParams(params);
				zhezhao_img.setLayoutParams(params);
				mImgLoad.loadImg(img1, cover_pic, R.drawable.default_fangkuai_pic);

				((TextView) view.findViewById(R.id.text1)).setText(title + "");
				((TextView) view.findViewById(R.id.text2)).setText(title_sub_3 + "");
				((TextView) view.findViewById(R.id.like_num)).setText(liked_count + "");

				TextView price = (TextView) view.findViewById(R.id.price);
				if (StringUtil.checkStr(cost_total_text)) {
					price.setVisibility(View.VISIBLE);
					price.setText(cost_total_text);
				} else {
					price.setVisibility(View.GONE);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = jsonObject.optInt("id");
						Bundle b = new Bundle();
						b.putInt("col_id", id);
						// The work's "id" is sent under the "col_id" key to the same album detail
						// screen the grid uses.
						IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b, false);
					}
				});

				userwork_viewgroup.addView(view);
			}
		}

	}

	/**
	 * Runs both network calls off the UI thread and binds the detail result on completion.
	 */
	private class AsyLoadData extends MyAsyncTask {
		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// 获得关注状态
			UserJsonService mUserJsonService = new UserJsonService(mActivity);
			// Follow status is fetched first and stored in a field, since the method can return
			// only the detail result.
			following_ids = mUserJsonService.getUsers_follow_status(author_id + "");
			return mDesignerJsonService.getDesignerSpaceDetail(author_id + "");
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the body hidden and binds nothing.
			if (result != null) {
				body_ll.setVisibility(View.VISIBLE);
				if (following_ids != null) {
					// The button is selected if any returned id equals author_id.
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

	/**
	 * Handles every button wired in initView and the review block's "see all comments" link.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_img:
			share();
			break;

		case R.id.back_img:
			finish();
			break;

		case R.id.see_all_info:// 查看全部信息
			LogUtil.d(TAG, "查看全部信息==pro_service is " + pro_service);
			// Before data loads, pro_service and nick are still null and are passed as they are.
			mPopuWorkerAllInfo.setData(pro_service, nick);
			mPopuWorkerAllInfo.popuView();
			break;
		case R.id.find_me_to_design:// 找他/她设计
			// Created on first tap and reused; its parameters are set again on each tap.
			if (mFindmeToDesignService == null) {
				mFindmeToDesignService = new FindmeToDesignService(mActivity);
			}

			mFindmeToDesignService.setParams(author_type, author_id);
			mFindmeToDesignService.find_me_to_design();
			break;

		case R.id.designer_add_concern:
			// Reused across taps; it receives the follow button so it can act on that view.
			if (mFollowUtil == null) {
				mFollowUtil = new FollowUtil(mActivity);
			}
			mFollowUtil.setView(designer_add_concern);
			mFollowUtil.setParams(author_id);
			mFollowUtil.follow();
			break;

		case R.id.see_all_comment_text:
			// Opens the full comment list for the same author_id.
			Bundle b = new Bundle();
			b.putInt("author_id", author_id);
			IntentUtil.activityForward(mActivity, SeeMoreCommentsActivity.class, b, false);
			break;
		default:
			break;
		}
	}

	/**
	 * User nickname from user_info, shown in the header and passed to the full-info popup.
	 */
	private String nick;

	/**
	 * The popup is created once, anchored on root, while the share object is reapplied on every
	 * tap so it reflects the latest loaded data.
	 */
	private void share() {
		if (mPopupShare == null) {
			mPopupShare = new PopupShare(mActivity, root, false);
		}
		mPopupShare.setObjParams(share);
		mPopupShare.showPopupWindow();
	}

}
