/*
 * Binds each of the user's comments to a reused row: the comment text, the title of what it was
 * posted on, and its creation time. Every value is read with optString, so absent keys show as
 * empty text. No image loader is used, so setImgLoad isn't needed.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrato.fenrato.R;

import org.json.JSONObject;

/**
 * 我发表的评论: one row per comment (my_comments.comments): the comment, what it was posted on
 * and when. The activity opens the commented item by item_type/item_id.
 */
public class MyCommentAdapter extends MyBaseAdapter {

	public MyCommentAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_comments_item, null);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.time_text = (TextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// getCount reports 0 while dataList is null, so getView is only reached once data is set.
		JSONObject item = dataList.get(position);
		vh.text1.setText(item.optString("content"));
		vh.text2.setText(item.optString("item_title"));
		vh.time_text.setText(item.optString("create_time"));
		return convertView;
	}

	static final class ViewHolder {
		TextView text1;
		TextView text2;
		TextView time_text;
	}
}
