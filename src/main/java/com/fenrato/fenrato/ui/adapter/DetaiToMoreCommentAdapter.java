/*
 * Lists comments on a detail page: avatar, nickname, text, time, an optional attached picture and
 * a mark for authors of type 1. getView recycles rows through a ViewHolder, and bindviewData fills
 * a row from the JSON object at its position. Because rows are recycled, every bind sets each
 * view's visibility and text again to clear what the previous item left.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetaiToMoreCommentAdapter extends MyBaseAdapter {
	
	private JSONArray usersFollowStatusList;

	public DetaiToMoreCommentAdapter(Context con) {
		super(con);
	}
	public void setStatusData(JSONArray usersFollowStatusList){
		this.usersFollowStatusList = usersFollowStatusList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detail_comment_list_item,
					null);
			vh.head_img = (CircularImage) convertView
					.findViewById(R.id.head_img);
			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);
			vh.nick = (TextView) convertView.findViewById(R.id.nick);
			vh.mark_text = (TextView) convertView.findViewById(R.id.mark_text);
			vh.comment_text = (TextView) convertView
					.findViewById(R.id.comment_text);
			vh.time_text = (TextView) convertView.findViewById(R.id.time_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindviewData(position, vh);
		return convertView;
	}

	private void bindviewData(final int position, ViewHolder vh) {
		// The object is final so the click listeners below can read it later. Each listener keeps
		// the object it was created with, even after the row shows another item.
		final JSONObject jsonObject = dataList.get(position);
		
		final String author_nick = jsonObject.optString("author_nick");
		final String author_face = jsonObject.optString("author_face");
		final String content     = jsonObject.optString("content");
		final String create_time = jsonObject.optString("create_time");
		final String photo_pic   = jsonObject.optString("photo_pic");
		//author_type为1时显示标记
		if(jsonObject.optInt("author_type")==1){
			vh.mark_text.setVisibility(View.VISIBLE);
		}else{
			vh.mark_text.setVisibility(View.GONE);
		}
		
		if (StringUtil.checkStr(author_nick)) {
			vh.nick.setText(author_nick);
		}
		mImgLoad.loadImg(vh.head_img, author_face, R.drawable.head_pic_default);
		if (StringUtil.checkStr(photo_pic)&&photo_pic.startsWith("http://")) {
			vh.img.setVisibility(View.VISIBLE);
			mImgLoad.loadImg(vh.img, photo_pic,
					R.drawable.default_fangkuai_pic);
		} else {
			vh.img.setVisibility(View.GONE);
		}
		// Sets the nickname whether or not it passed the check above, so an empty value clears the
		// text left by a recycled row.
		vh.nick.setText(author_nick + "");
		vh.comment_text.setText(content + "");
		vh.time_text.setText(create_time + "");

		// Author type and id are read from this row's object at click time and passed with the
		// context to IntentUtil.forwardWitchSpaceActivity.
		vh.head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int author_type = jsonObject.optInt("author_type");
			    int author_id = jsonObject.optInt("author_id");
				IntentUtil.forwardWitchSpaceActivity(mContext, author_type, author_id);
			}
		});

		vh.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int photo_id = jsonObject.optInt("photo_id");
				if (photo_id > 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("photo_id", photo_id);
				}

			}
		});
	}

	static final class ViewHolder {
		CircularImage head_img;
		RecyclingImageView img;
		TextView textview;
		TextView nick;
		TextView mark_text;
		TextView comment_text;
		TextView time_text;
	}

}
