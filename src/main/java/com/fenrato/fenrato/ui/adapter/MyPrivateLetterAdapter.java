/*
 * Binds one conversation per row: the other user's avatar and nick from rel_user_* keys, then the
 * message content and its time string. Rows are recycled through a ViewHolder in the view tag, so
 * each bind must set every field, and getView does so. setImgLoad is required first, because the
 * avatar goes straight to mImgLoad.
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
 * 我的私信: one row per conversation (my_letters.letters), showing the other user, the last
 * message and its time. Row clicks are handled by the activity.
 */
public class MyPrivateLetterAdapter extends MyBaseAdapter {

	public MyPrivateLetterAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_private_letter_item, null);
			vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.time_text = (TextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject item = dataList.get(position);
		mImgLoad.loadImg(vh.head_img, item.optString("rel_user_face"), R.drawable.head_pic_default);
		vh.text1.setText(item.optString("rel_user_nick"));
		vh.text2.setText(item.optString("content"));
		// time is shown exactly as the server sends it; no formatting is done here.
		vh.time_text.setText(item.optString("time"));
		return convertView;
	}

	static final class ViewHolder {
		CircularImage head_img;
		TextView text1;
		TextView text2;
		TextView time_text;
	}
}
