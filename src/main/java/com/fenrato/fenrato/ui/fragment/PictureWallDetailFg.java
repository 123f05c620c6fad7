/*
 * Shows the detail page for one wall picture: the top section (large image scaled to the screen
 * width, author, album name and remark, album thumbnails) is drawn straight from the JSON summary
 * handed in, then an AsyncTask fetches the full detail by photo_id and fills the comment list and
 * the "added to album" list. initView restores the summary if needed, computes widths, wires the
 * input box, binds the top and starts the load, in that order. A comment is sent with the Enter
 * key through AsyPublishComment, and tapping a comment opens PopuComment to reply. Each success
 * path calls loadData again, which refetches and rebuilds both lists. The photo_id field is set by
 * the load task and shared by the click handlers, the reply popup and the publish task.
 */
package com.fenrato.fenrato.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.AskToPicActivity;
import com.fenrato.fenrato.ui.activity.CommentMoreActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.PictureColMoreActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.ui.view.PopuComment;
import com.fenrato.fenrato.ui.view.PopuComment.PopuResultListener;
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
 * Fragment for 图片墙（二级详情）
 * 
 */
@SuppressLint("ValidFragment")
public class PictureWallDetailFg extends BaseFragment implements OnClickListener {
	private static final String TAG = "PictureWallDetailFg";
	/**
	 * Picture summary given to the constructor; stays null after the no-argument constructor until
	 * initView parses it back from the arguments.
	 */
	private JSONObject jsonObject;
	private InspirationJsonService mInspirationJsonService;
	private UserJsonService mUserJsonService;
	private int screenW;
	/**
	 * Width of the large image: screen width minus 10dp on each side, e.g. 1080 px at density 3
	 * gives 1080 - 60 = 1020.
	 */
	private int showW;
	/**
	 * Zero until AsyLoadData.doInBackground reads it from the summary; the "more" links, the reply
	 * popup and the publish task all send this value.
	 */
	private int photo_id;
	/**
	 * Filled in commentSend before the publish task starts, because the task's constructor clears
	 * the input box.
	 */
	private String contentComment;
	private EditText input_content;
	/**
	 * When true, the scroll view jumps to the bottom once the fetched data is bound.
	 */
	private boolean from_mycomment;
	private ScrollView scrollView;
	private PopupShare mPopupShare;
	/**
	 * Created on the first tap on a comment and reused for later replies.
	 */
	private PopuComment mPopuComment;
	private View root;
	private JSONObject share;

	public PictureWallDetailFg() {
	}

	/**
	 * The summary is also stored as a string in the arguments, together with the flag, so a
	 * recreated fragment can rebuild both in initView.
	 */
	public PictureWallDetailFg(JSONObject jsonObject, boolean from_mycomment) {
		this.jsonObject = jsonObject;
		this.from_mycomment = from_mycomment;
		// 系统重建页面时用无参构造，图片数据从arguments中取回
		Bundle args = new Bundle();
		args.putString("jsonObject", String.valueOf(jsonObject));
		args.putBoolean("from_mycomment", from_mycomment);
		setArguments(args);
	}

	protected void initView() {
		// A null field means the fragment came from the no-argument constructor, so both values
		// are read back from the arguments; a parse failure is only printed and jsonObject stays
		// null.
		if (jsonObject == null) {
			from_mycomment = getArguments().getBoolean("from_mycomment");
			try {
				jsonObject = new JSONObject(getArguments().getString("jsonObject"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The services and widths are set before bindTopViewData and loadData, which depend on
		// showW, screenW and the services.
		mInspirationJsonService = new InspirationJsonService(mActivity);
		screenW = ScreenUtil.getWidth(mActivity);
		showW = screenW - DisplayUtil.dipToPixel(10) * 2;
		mUserJsonService = new UserJsonService(mActivity);
		initV();
		bindTopViewData();
		loadData();
	}

	/**
	 * 初始化views
	 */
	private void initV() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		root = findViewById(R.id.root);
		CircularImage head_img = (CircularImage) findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, UserData.user_head, R.drawable.head_pic_default);
		input_content = (EditText) findViewById(R.id.input_content);
		// Returns true only for the Enter key release, which sends the comment and consumes that
		// event; every other key event, including the Enter press, returns false and goes on to
		// the default handling.
		input_content.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean m = true;
				input_content.setFocusable(true);// 可以获得焦点
				// 回车键抬起时发送评论
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

					commentSend();

				} else
					m = false;
				return m;
			}
		});
	}

	@Override
	protected int setContentView() {
		return R.layout.picture_wall_detaill_fg;
	}

	@Override
	protected void loadData() {
		super.loadData();
		// A fresh task per call, since an AsyncTask instance can run only once; this is what lets
		// replies and new comments refresh the page.
		new AsyLoadData().execute();
	}

	/**
	 * Rebuilds the comment list first, then the album list, from the same detail response.
	 */
	public void bindViewData(JSONObject jsonObj) {
		bindCommentViewData(jsonObj);
		bindColPicViewData(jsonObj);
	}

	/**
	 * 绑定收藏画册部分viewgroup数据
	 * 
	 * @param jsonObj
	 */
	private void bindColPicViewData(JSONObject jsonObj) {
		// 收藏画册部分（photo_col_history）
		JSONObject photo_col_history = jsonObj.optJSONObject("photo_col_history");
		// If the response has no such block, the section keeps whatever it showed before.
		if (photo_col_history == null)
			return;
		TextView pic_col_text2 = (TextView) findViewById(R.id.pic_col_text2);
		findViewById(R.id.text2_more).setOnClickListener(this);
		LinearLayout pic_collect_viewgroup = (LinearLayout) findViewById(R.id.pic_collect_viewgroup);
		// Cleared first so a reload after posting replaces the rows instead of appending to them.
		pic_collect_viewgroup.removeAllViews();
		JSONArray comments = photo_col_history.optJSONArray("list");
		int total = photo_col_history.optInt("total");
		// The heading uses the server total, which can be larger than the number of rows in the
		// list.
		pic_col_text2.setText("收入画册（" + total + "）");
		for (int i = 0; i < comments.length(); i++) {
			final JSONObject item = comments.optJSONObject(i);
			String col_name = item.optString("col_name");
			String col_cover = item.optString("col_cover");
			String author_nick = item.optString("author_nick");
			String author_face = item.optString("author_face");
			String add_time = item.optString("add_time");

			View view = mInflater.inflate(R.layout.pic_collect_viewgroup_item, null);

			CircularImage head_img = (CircularImage) view.findViewById(R.id.head_img);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			RecyclingImageView img = (RecyclingImageView) view.findViewById(R.id.img);
			View item_root = view.findViewById(R.id.item_root);

			mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
			mImgLoad.loadImg(img, col_cover, R.drawable.default_fangkuai_pic);

			text1.setText(author_nick + " 收入画册");
			text2.setText(col_name + "");
			// Ids are read from the captured item when the click happens, not when the row is
			// built.
			head_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int author_id = item.optInt("author_id");
					int author_type = item.optInt("author_type");
					IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
				}
			});
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int col_id = item.optInt("col_id");
					int author_type = item.optInt("author_type");
					IntentUtil.forwardWitchDetailActivity(mActivity, author_type, col_id);
				}
			});
			// The text area and the cover image open the same album.
			view.findViewById(R.id.content_text).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int col_id = item.optInt("col_id");
					int author_type = item.optInt("author_type");
					IntentUtil.forwardWitchDetailActivity(mActivity, author_type, col_id);
				}
			});
			pic_collect_viewgroup.addView(view);
		}
	}

	/**
	 * 绑定评论部分viewGroup数据
	 * 
	 * @param jsonObj
	 */
	private void bindCommentViewData(JSONObject jsonObj) {
		// 评论部分（photo_comments）
		JSONObject photo_col_history = jsonObj.optJSONObject("photo_comments");
		if (photo_col_history == null)
			return;
		TextView comment_text1 = (TextView) findViewById(R.id.comment_text1);
		LinearLayout comment_viewgroup = (LinearLayout) findViewById(R.id.comment_viewgroup);
		comment_viewgroup.removeAllViews();
		JSONArray list = photo_col_history.optJSONArray("comments");
		int total = photo_col_history.optInt("total");
		comment_text1.setText("评论（" + total + "）");
		// The "more comments" link is only wired when the total is above zero.
		if (total > 0)
			findViewById(R.id.text1_more).setOnClickListener(this);

		for (int i = 0; i < list.length(); i++) {
			final JSONObject item = list.optJSONObject(i);
			int comment_parent_id = item.optInt("comment_parent_id");

			View view = mInflater.inflate(R.layout.comment_viewgroup_item, null);
			View item_root = view.findViewById(R.id.item_root);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView time_text = (TextView) view.findViewById(R.id.time_text);
			ImageView divider_line = (ImageView) view.findViewById(R.id.divider_line);
			CircularImage head_img = (CircularImage) view.findViewById(R.id.head_img);

			// Replies are indented: a 45dp avatar with a 30dp left margin, and a divider inset
			// 30dp on the left and 10dp on the right.
			if (comment_parent_id > 0) {
				int w_h = DisplayUtil.dipToPixel(45);
				RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(w_h, w_h);
				par.leftMargin = DisplayUtil.dipToPixel(30);
				par.topMargin = DisplayUtil.dipToPixel(10);
				par.bottomMargin = DisplayUtil.dipToPixel(10);
				head_img.setLayoutParams(par);

				// divider_line的宽度
				LinearLayout.LayoutParams divider_linepar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPixel(0.65f));
				divider_linepar.leftMargin = DisplayUtil.dipToPixel(30);
				divider_linepar.rightMargin = DisplayUtil.dipToPixel(10);
				divider_linepar.topMargin = DisplayUtil.dipToPixel(10);
				divider_line.setLayoutParams(divider_linepar);
			}
			final String author_nick = item.optString("author_nick");
			String author_face = item.optString("author_face");
			String content = item.optString("content");
			String create_time = item.optString("create_time");
			mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
			head_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int author_id = item.optInt("author_id");
					int author_type = item.optInt("author_type");
					IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
				}
			});

			text1.setText(author_nick + "");
			text2.setText(content + "");
			time_text.setText(create_time + "");

			item_root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String author_nick = item.optString("author_nick");
					String author_id = item.optString("author_id");// 回复作者id

					int comment_id = item.optInt("comment_id");
					int comment_parent_id = item.optInt("comment_parent_id");
					// Tapping comment 12 (parent 0) replies with parent 12; tapping its reply 15
					// (parent 12) also uses 12, so every reply hangs off a top-level comment.
					int parent_id = comment_id;
					if (comment_parent_id > 0)// 如果当前评论已经为回复评论，则parent_id为
												// comment_parent_id的值
						parent_id = comment_parent_id;

					if (mPopuComment == null)
						mPopuComment = new PopuComment(mActivity, root);
					mPopuComment.setView(scrollView);
					// Passes the author nick, photo_id, the type "1" also used by publishComment,
					// the author id, the chosen parent id, an empty string and the input box.
					mPopuComment.setParams(author_nick, photo_id + "", "1", author_id + "", parent_id + "", "", input_content);
					mPopuComment.setPopuResultListener(new PopuResultListener() {
						@Override
						public void onPopuResultListener(String result) {
							// The page only reloads when the popup reports a non-empty result.
							if (StringUtil.checkStr(result))
								// 回复成功
								loadData();// 刷新界面
						}
					});
					mPopuComment.showPopu();
				}
			});
			comment_viewgroup.addView(view);
		}
	}

	/**
	 * 绑定最上面（大图、作者、画册信息、小图）的数据
	 */
	public void bindTopViewData() {
		String pic_detail = jsonObject.optString("pic_detail");// 大图
		int pic_width = jsonObject.optInt("pic_width");// 大图 宽
		int pic_height = jsonObject.optInt("pic_height");// 大图 高

		RecyclingImageView top_img = (RecyclingImageView) findViewById(R.id.top_img);
		LinearLayout.LayoutParams params = null;
		// Height keeps the picture's aspect ratio, e.g. showW 1020 and an 800 x 600 picture give
		// 1020 * 600 / 800 = 765; multiplying before dividing keeps integer precision.
		if (pic_width > 0 && pic_height > 0) {
			params = new LinearLayout.LayoutParams(showW, showW * pic_height / pic_width);
		} else {
			// Without usable sizes a 3:2 box is used, e.g. 1020 * 2 / 3 = 680.
			params = new LinearLayout.LayoutParams(showW, showW * 2 / 3);
		}
		top_img.setLayoutParams(params);
		mImgLoad.loadImg(top_img, pic_detail, R.drawable.default_fangkuai_pic);

		// 最上面收入画册、评论的数量（col_count,comment_count）;画册描述（col_remark）;画册名称（col_name）
		final int col_count = jsonObject.optInt("col_count");
		final int comment_count = jsonObject.optInt("comment_count");
		String col_remark = jsonObject.optString("col_remark");
		String col_name = jsonObject.optString("col_name");
		final int col_id = jsonObject.optInt("col_id");
		final int author_type = jsonObject.optInt("author_type");

		TextView pic_collect_num_text = (TextView) findViewById(R.id.pic_collect_num_text);// 收藏画册数量
		TextView comment_num_text = (TextView) findViewById(R.id.comment_num_text);// 评论数量
		TextView desc_text = (TextView) findViewById(R.id.desc_text);// 画册描述
		View jubao_img = findViewById(R.id.jubao_img);// 举报按钮
		jubao_img.setOnClickListener(this);
		pic_collect_num_text.setText(col_count + "");
		comment_num_text.setText(comment_count + "");
		// The remark line is hidden when the remark is empty.
		if (StringUtil.checkStr(col_remark))
			desc_text.setText(col_remark + "");
		else
			desc_text.setVisibility(View.GONE);

		// 作者头像、名称、画册名称
		String author_face = jsonObject.optString("author_face");
		CircularImage head_img = (CircularImage) findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		String author_nick = jsonObject.optString("author_nick");
		text1.setText(author_nick + "");

		// The album name line is shown or hidden per bind, so a rebind can bring it back.
		if (StringUtil.checkStr(col_name)) {
			text2.setVisibility(View.VISIBLE);
			text2.setText(col_name);
		} else
			text2.setVisibility(View.GONE);

		// viewgroup里面包含的是小图
		JSONArray col_photos = jsonObject.optJSONArray("col_photos");
		if (col_photos != null && col_photos.length() > 0) {
			LinearLayout img_viewgroup = (LinearLayout) findViewById(R.id.img_viewgroup);
			img_viewgroup.removeAllViews();
			// Three square thumbnails per row: screen width minus four 10dp gaps and two 1dp gaps,
			// divided by 3, e.g. (1080 - 120 - 6) / 3 = 318 at density 3; this local shadows the
			// showW field.
			int showW = (screenW - DisplayUtil.dipToPixel(10) * 4 - DisplayUtil.dipToPixel(1) * 2) / 3;
			LogUtil.d(TAG, "显示三张图" + "==screenW is " + screenW + ",showW is " + showW);
			for (int i = 0; i < col_photos.length(); i++) {
				final JSONObject obj = col_photos.optJSONObject(i);
				String pic = obj.optString("pic");// 缩略图

				final ImageView imgview = new ImageView(mContext);
				LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(showW, showW);

				// Every thumbnail except the last gets a 1dp right gap.
				if (i != col_photos.length() - 1)
					paramImg.rightMargin = DisplayUtil.dipToPixel(1);
				imgview.setLayoutParams(paramImg);
				mImgLoad.loadImg(imgview, pic, R.drawable.default_fangkuai_pic);

				imgview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each thumbnail opens the same album, using the summary's col_id and
						// author_type.
						IntentUtil.forwardWitchDetailActivity(mActivity, author_type, col_id);
					}
				});
				img_viewgroup.addView(imgview);
			}
		}

		findViewById(R.id.answer_to_pic_text).setOnClickListener(this);
	}

	/**
	 * 获取图片详情数据
	 */
	private class AsyLoadData extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject = null;
			// Returns null without a request when there is no summary; otherwise photo_id is taken
			// from it on the background thread.
			if (PictureWallDetailFg.this.jsonObject != null) {
				photo_id = PictureWallDetailFg.this.jsonObject.optInt("photo_id");
				jsonObject = mInspirationJsonService.getPictureWallDetail(photo_id);
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			LogUtil.d(TAG, "loadData()==jsonObj is " + jsonObj);
			// A failed fetch leaves the page showing only the top section.
			if (jsonObj == null || PictureWallDetailFg.this.jsonObject == null)
				return;
			bindViewData(jsonObj);
			if (from_mycomment) {
				// Posted so the scroll runs after the new rows are laid out and the full height is
				// known.
				scrollView.post(new Runnable() {
					public void run() {
						// 直接ScollView滚到底部
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the clicks wired to this fragment: the two "more" links, the report icon and the
		// ask-about-picture text.
		switch (v.getId()) {
		case R.id.text1_more:
			Bundle bundle = new Bundle();
			bundle.putInt("photo_id", photo_id);
			IntentUtil.activityForward(mActivity, CommentMoreActivity.class, bundle, false);
			break;
		case R.id.text2_more:
			Bundle b = new Bundle();
			b.putInt("photo_id", photo_id);
			IntentUtil.activityForward(mActivity, PictureColMoreActivity.class, b, false);
			break;
		case R.id.jubao_img:
			share();
			break;
		case R.id.answer_to_pic_text:
			answer_to_pic();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享（暂未实现）
	 */
	private void share() {
	}

	/**
	 * 对图提问，未登录时跳转登录
	 */
	private void answer_to_pic() {
		// An empty token is treated as logged out and opens the login screen instead.
		if (!StringUtil.checkStr(UserData.userToken)) {
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		} else {
			Bundle bundle = new Bundle();
			IntentUtil.activityForward(mActivity, AskToPicActivity.class, bundle, false);
		}

	}

	/**
	 * 发布评论
	 */
	protected void commentSend() {
		// Same login rule as asking; only with a token is the text read and checked for emptiness.
		if (!StringUtil.checkStr(UserData.userToken)) {
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		} else {
			contentComment = input_content.getText().toString();
			if (!StringUtil.checkStr(contentComment)) {
				ToastUtil.showToast(mActivity, 0, "内容不能为空哟", true);
			} else {
				// The empty title is passed straight to MyAsyncTask.
				AsyPublishComment asyPublishComment = new AsyPublishComment(mActivity, "");
				asyPublishComment.execute();
			}
		}
	}

	/**
	 * 发表评论
	 */
	private class AsyPublishComment extends MyAsyncTask {

		/**
		 * The constructor runs on the UI thread, so the box can be cleared here; the text is
		 * already held in contentComment.
		 */
		protected AsyPublishComment(Context context, String title) {
			super(context, title);
			// 清空输入框
			input_content.setText("");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Sends the saved text with photo_id and the fixed arguments "1" and "0".
			return mUserJsonService.publishComment(contentComment, photo_id + "", "1", "0");
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "发表评论==result is " + result);
			// Without a data block the server's errstr is shown, if present; the success toast
			// appears once action_comment_post exists, but the page reloads only when ret is also
			// present.
			if (result != null) {
				JSONObject resultObj = (JSONObject) result;
				JSONObject data = resultObj.optJSONObject("data");
				if (data == null) {
					String errstr = resultObj.optString("errstr");
					if (StringUtil.checkStr(errstr))
						ToastUtil.showToast(mActivity, 0, errstr, true);
					return;
				}

				JSONObject action_comment_post = data.optJSONObject("action_comment_post");
				if (action_comment_post == null)
					return;

				// 取得返回内容
				JSONObject ret = action_comment_post.optJSONObject("ret");
				ToastUtil.showToast(mActivity, 0, "回复成功", true);
				if (ret != null) {
					// 回复成功
					int comment_id = ret.optInt("comment_id");
					LogUtil.d(TAG, "回复成功：" + "comment_id is " + comment_id);
					loadData();// 刷新界面
				}
			}
		}
	}

}
