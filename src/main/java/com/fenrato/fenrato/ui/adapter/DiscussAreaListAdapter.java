/*
 * Binds each discussion topic JSON object from the inherited dataList to a list row: a square
 * cover picture, the title, view and reply counts, and the latest reply's avatar and text. getView
 * inflates a row once and caches its views in a ViewHolder stored as the row's tag. bindviewData
 * then rewrites every one of those views on each call, so a recycled row never keeps the previous
 * topic's content. The cover size is computed once in the constructor from the screen width.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussAreaListAdapter extends MyBaseAdapter {
	/**
	 * Side length in pixels of the square cover picture, fixed for the adapter's lifetime.
	 */
	private int showW;

	public DiscussAreaListAdapter(Context con) {
		super(con);
		
		// The context is cast to Activity, so the adapter has to be built with an Activity rather
		// than any other kind of Context.
		int screenWidth = ScreenUtil.getWidth((Activity) con);

		int dashW = DisplayUtil.dipToPixel(10);

		// Three covers fit across with four 10dp gaps. For example, if dipToPixel(10) returns 30
		// on a 1080px screen, showW = (1080 - 120) / 3 = 320.
		showW = (screenWidth - dashW * 4) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = mInflater.inflate(R.layout.discuss_area_list_item,
					null);
			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);
			vh.head_img = (CircularImage) convertView
					.findViewById(R.id.head_img);
			vh.content_desc_text = (TextView) convertView
					.findViewById(R.id.content_desc_text);
			vh.message_num = (TextView) convertView
					.findViewById(R.id.message_num);
			vh.see_num = (TextView) convertView.findViewById(R.id.see_num);

			vh.comment_desc_text = (TextView) convertView
					.findViewById(R.id.comment_desc_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindviewData(position, vh);

		return convertView;
	}

	private void bindviewData(int position, ViewHolder vh) {

		// The org.json opt getters return an empty string, 0 or null for missing keys instead of
		// throwing, so an item with missing fields still binds.
		JSONObject obj = dataList.get(position);

		String title = obj.optString("title");
		JSONArray pics = obj.optJSONArray("pics");

		// The size is applied on every bind, so a recycled row always gets the computed square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW, showW);
		vh.img.setLayoutParams(params);

		// Rows without pictures show the default picture, and the tag is cleared so that a
		// recycled row's pending load doesn't show the previous row's picture.
		if (pics != null && pics.length() > 0) {

			// Only the first element's pic is shown, even when the topic has several pictures.
			String pic = pics.optJSONObject(0).optString("pic");

			LogUtil.d("zzz", "pic is " + pic);
			
			mImgLoad.loadImg(vh.img, pic, R.drawable.default_fangkuai_pic);
			
		} else {
			vh.img.setTag(null);
			vh.img.setImageResource(R.drawable.default_fangkuai_pic);
		}

		int view_count = obj.optInt("view_count");

		int reply_count = obj.optInt("reply_count");

		// Counts are shown as plain numbers, and a missing count shows 0.
		vh.message_num.setText(reply_count + "");

		vh.see_num.setText(view_count + "");

		JSONObject reply_info = obj
				.optJSONObject("reply_info");

		// When reply_info is absent the reply text is cleared and the avatar is the default one.
		if (reply_info != null) {

			String face = reply_info.optString("face");
			String content = reply_info
					.optString("content");

			mImgLoad.loadImg(vh.head_img, face, R.drawable.head_pic_default);

			vh.comment_desc_text.setText(content + "");
		} else {
			vh.head_img.setTag(null);
			vh.head_img.setImageResource(R.drawable.head_pic_default);
			vh.comment_desc_text.setText("");
		}

		vh.content_desc_text.setText(title + "");
	}

	/**
	 * Holds the views found once per inflated row, so later binds of a recycled row skip
	 * findViewById.
	 */
	static final class ViewHolder {
		RecyclingImageView img;

		CircularImage head_img;
		TextView content_desc_text;
		TextView message_num;
		TextView see_num;

		TextView comment_desc_text;
	}
}
