/*
 * Lists decorating collections as rows with an avatar, a strip of diary pictures, name/value info
 * lines, counts and a like button. getView recycles rows through a ViewHolder, and bindViewData
 * rebuilds the picture strip and info lines each time. It marks the like button from the
 * like_status id list supplied by setLikeStatus. Tapping like sends the user to LoginActivity when
 * no token is stored; otherwise it starts AsyLike, which calls the like service in the background.
 * AsyLike then updates the item, the id list and, if the row still shows that item, its views.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecoratingAdapter extends MyBaseAdapter {

	private int screenWidth;
	private int showW;
	private int showH;
	/**
	 * col_id values the user has liked; bindViewData selects the like icon for any item whose
	 * col_id is in this list.
	 */
	private JSONArray like_status;
	private UserJsonService mUserJsonService;
	
	public DecoratingAdapter(Context con) {
		super(con);
		screenWidth = ScreenUtil.getWidth((Activity) con);
		int dashWidth = DisplayUtil.dipToPixel(10) * 4;
		// Three square tiles per row, after taking off four 10dp paddings and two 1dp gaps. For
		// example, a 1080 px screen where 10dp is 30 px and 1dp is 3 px gives (1080 − 120 − 6) / 3
		// = 318 px.
		showW = (screenWidth - dashWidth - DisplayUtil.dipToPixel(1) * 2) / 3;
		showH = showW;
		mUserJsonService=new UserJsonService(mContext);
	}
	
	public void setLikeStatus(JSONArray like_status) {
		this.like_status = like_status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.decorating_item, null);
			vh.head_img = (CircularImage) convertView
					.findViewById(R.id.head_img);

			vh.like_ll = convertView.findViewById(R.id.like_ll);
			vh.img3 = (ImageView) convertView.findViewById(R.id.img3);
			vh.like_num = (TextView) convertView.findViewById(R.id.like_num);

			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.decorating_desc_text = (TextView) convertView
					.findViewById(R.id.decorating_desc_text);
			vh.message_num = (TextView) convertView
					.findViewById(R.id.message_num);
			vh.see_num = (TextView) convertView.findViewById(R.id.see_num);

			vh.img_viewgroup = (LinearLayout) convertView
					.findViewById(R.id.img_viewgroup);
			vh.text_viewgroup = (LinearLayout) convertView
					.findViewById(R.id.text_viewgroup);
			vh.section_name_text=(TextView)convertView.findViewById(R.id.section_name_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(vh, position);
		return convertView;
	}

	private void bindViewData(final ViewHolder vh, int position) {
		final JSONObject item = dataList.get(position);

		String author_face = item.optString("author_face");
		int view_count = item.optInt("view_count");
		int liked_count = item.optInt("liked_count");
		int comment_count = item.optInt("comment_count");
		String col_name = item.optString("col_name");
		String section_name = item.optString("section_name");
		String diary_content = item.optString("diary_content");

		JSONArray diary_pics = item.optJSONArray("diary_pics");
		JSONArray info_count = item.optJSONArray("info_count");

		mImgLoad.loadImg(vh.head_img, author_face,
				R.drawable.head_pic_default);

		// Pictures and info lines are added anew on each bind, so the views left by a recycled row
		// are cleared first.
		vh.img_viewgroup.removeAllViews();
		for (int i = 0; i < diary_pics.length(); i++) {
			ImageView imgview = new ImageView(mContext);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					showW, showH);
			// Only the gaps between tiles get a margin, two for three pictures, which matches the
			// width worked out for showW.
			if (i != diary_pics.length() - 1) {
				params.rightMargin = DisplayUtil.dipToPixel(1);
			}
			imgview.setLayoutParams(params);

			JSONObject obj = diary_pics.optJSONObject(i);
			String imgurl = obj.optString("pic");
			mImgLoad.loadImg(imgview, imgurl, 0);
			vh.img_viewgroup.addView(imgview);
		}

		vh.text1.setText(col_name + "");

		vh.text_viewgroup.removeAllViews();
		for (int i = 0; i < info_count.length(); i++) {
			JSONObject obj = info_count.optJSONObject(i);

			String name = obj.optString("name");
			String value = obj.optString("value");

			View view = mInflater.inflate(R.layout.decorating_textview_item,
					null);
			TextView key_text = (TextView) view.findViewById(R.id.key_text);
			TextView value_text = (TextView) view.findViewById(R.id.value_text);
			key_text.setText(name + "");
			value_text.setText(value + "    ");
			vh.text_viewgroup.addView(view);
		}

        // Reset before the id check below, since a recycled row may still show the previous item
        // as liked.
        vh.img3.setSelected(false);
		
		int col_id=item.optInt("col_id");
		// Records which item the row now shows. AsyLike compares against it to tell whether the
		// row has since been rebound.
		vh.item = item;
		// A match writes like_status 1 into the item for AsyLike to read; no match leaves the
		// item's own value as it is.
		if (like_status!=null&&like_status.length()>0) {
			for (int i = 0; i < like_status.length(); i++) {
				int Id=like_status.optInt(i);
				if (col_id==Id) {
					vh.img3.setSelected(true);
					try {
						item.put("like_status", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		vh.like_num.setText(liked_count + "");
		vh.like_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.checkStr(UserData.userToken)) {
					IntentUtil.activityForward(mContext, LoginActivity.class,
							null, false);
				} else {
					// The task gets both the item and the holder, because the holder may be
					// rebound to another item before the request returns.
					new AsyLike(mContext, "", item, vh).execute();
				}
			}
		});
		vh.message_num.setText(comment_count + "");
		vh.see_num.setText(view_count + "");
		vh.decorating_desc_text.setText(diary_content + "");
		vh.section_name_text.setText(section_name+"");
		
		vh.head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int author_id = item.optInt("author_id");
				Bundle bundle = new Bundle();
				bundle.putInt("author_id", author_id);
				IntentUtil.activityForward(mContext, UserHomeActivity.class, bundle, false);
			}
		});
	}

	static final class ViewHolder {
		CircularImage head_img;
		TextView text1;
		LinearLayout img_viewgroup;
		LinearLayout text_viewgroup;
		View like_ll;
		ImageView img3;
		TextView like_num;
		TextView message_num;
		TextView see_num;
		TextView decorating_desc_text;
		TextView section_name_text;
		JSONObject item;
	}

	/**
	 * Sends a like request for one collection and applies the result on the main thread. The
	 * item's like_status at construction is the state before the tap. That value decides both the
	 * request and the new state stored afterwards.
	 */
	private class AsyLike extends MyAsyncTask {

		JSONObject item;
		int like_status;
		ViewHolder vh;

		protected AsyLike(Context context, String title, JSONObject item,
				ViewHolder vh) {
			super(context, title);
			this.item = item;
			this.vh = vh;
			like_status = item.optInt("like_status");
		}

		@Override
		protected Object doInBackground(Object... params) {
			int col_id = item.optInt("col_id");
			return mUserJsonService.action_collection_like(col_id, like_status);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result leaves the item, the views and the id list unchanged.
			if (result != null) {
				JSONObject obj = (JSONObject) result;
				int liked_count = obj.optInt("liked_count");
				// Views are updated only if the row still shows this item, and the icon takes the
				// opposite of the old state. The item itself is updated either way.
				if (vh.item == item) {
					if (like_status == 1) {
						vh.img3.setSelected(false);
					} else {
						vh.img3.setSelected(true);
					}
					vh.like_num.setText(liked_count + "");
				}
				try {
					item.put("liked_count", liked_count);
					item.put("like_status", like_status > 0 ? 0 : 1);
					// The like-status list follows, so a rebound row shows the new state.
					DecoratingAdapter.this.like_status = JSONUtil.markId(DecoratingAdapter.this.like_status, item.optInt("col_id"), like_status != 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
