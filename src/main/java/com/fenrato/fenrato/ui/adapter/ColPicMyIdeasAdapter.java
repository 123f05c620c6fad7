package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's idea books in the "收入画册" popup (my_idea_collections.collections): first picture
 * as cover, title and picture count. The popup reads col_id on click.
 */
public class ColPicMyIdeasAdapter extends MyBaseAdapter {

	public ColPicMyIdeasAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the holder, so every field is set again on each bind.
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.colpic_myideas_item, null);
			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject item = dataList.get(position);
		// items may be absent or empty.
		JSONArray items = item.optJSONArray("items");
		// A new idea book has no pictures yet; the default picture stands in.
		String pic = items != null && items.length() > 0 ? items.optJSONObject(0).optString("pic") : "";
		mImgLoad.loadImg(vh.img, pic, R.drawable.default_fangkuai_pic);
		vh.title.setText(item.optString("title"));
		// This is item_count as sent, not items.length(), so it may differ from the pictures held.
		// A missing count shows 0.
		vh.num.setText(item.optInt("item_count") + "");
		return convertView;
	}

	static final class ViewHolder {
		RecyclingImageView img;
		TextView title;
		TextView num;
	}
}
