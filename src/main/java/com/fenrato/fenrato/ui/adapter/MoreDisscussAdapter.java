/*
 * Binds each topic JSON item to a row with a picture, title, latest reply text and reply count.
 * getView inflates a row once and caches its views in a ViewHolder. bindViewData then rewrites all
 * of those views on every call, so a recycled row shows only the current item.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONObject;

public class MoreDisscussAdapter extends MyBaseAdapter {

	public MoreDisscussAdapter(Context con) {
		super(con);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = mInflater.inflate(R.layout.house_owner_topic_item,
					null);

			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);

			vh.title_text = (TextView) convertView.findViewById(R.id.title_text);
			vh.comment_text = (TextView) convertView
					.findViewById(R.id.comment_text);

			vh.reply_text = (TextView) convertView
					.findViewById(R.id.reply_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(position, vh);

		return convertView;

	}

	private void bindViewData(int position, ViewHolder vh) {
		
		JSONObject item = dataList.get(position);

		String title = item.optString("title");
		String pic = item.optString("pic");
		int reply_count = item.optInt("reply_count");
		String latest_content = item.optString("latest_content");
		
		
		mImgLoad.loadImg(vh.img, pic, R.drawable.default_fangkuai_pic);
		
		// INVISIBLE rather than GONE keeps the view's space, so rows keep the same layout whether
		// or not text is present.
		if (StringUtil.checkStr(latest_content)) {
			vh.comment_text.setVisibility(View.VISIBLE);
			
			vh.comment_text.setText(latest_content+"");
		}else {
			
			vh.comment_text.setVisibility(View.INVISIBLE);
		}
		
		if (StringUtil.checkStr(title)) {
			vh.title_text.setVisibility(View.VISIBLE);
			
			vh.title_text.setText(title+"");
		}else {
			
			vh.title_text.setVisibility(View.INVISIBLE);
		}
		
		// A missing reply_count shows 0 after the fixed prefix.
		vh.reply_text.setText("回应  "+reply_count);
		

	}

	static final class ViewHolder {
		RecyclingImageView img;

		TextView title_text;

		TextView comment_text;
		
		TextView reply_text;

	}
}
