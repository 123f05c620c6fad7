/*
 * Shows one row per user who liked a collection, binding the avatar and nick from author_* keys
 * and reusing row views through a ViewHolder kept in the view's tag. setImgLoad must be called
 * before any rows are drawn, because getView uses mImgLoad directly.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;

import org.json.JSONObject;

/**
 * 赞过的人: avatar and nick of each user who liked a collection (collection_liked_users.users,
 * author_* keys). The activity opens the user's space on row click.
 */
public class DetaiTolLikedPersonAdapter extends MyBaseAdapter {

	public DetaiTolLikedPersonAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detai_to_liked_person, null);
			vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
			vh.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject item = dataList.get(position);
		// optString turns a missing author_face into an empty string, which still goes to the
		// loader with head_pic_default as the fallback drawable.
		mImgLoad.loadImg(vh.head_img, item.optString("author_face"), R.drawable.head_pic_default);
		vh.textview.setText(item.optString("author_nick"));
		return convertView;
	}

	static final class ViewHolder {
		CircularImage head_img;
		TextView textview;
	}
}
