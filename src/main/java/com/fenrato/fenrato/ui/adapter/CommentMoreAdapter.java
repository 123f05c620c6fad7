/*
 * Shows a list of comments and replies, each with avatar, nickname, text and time, reusing rows
 * through a ViewHolder. bindViewData fills a row from the JSON item at its position and makes the
 * avatar open the author's space page. It also moves reply avatars to set them apart from
 * top-level comments.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.IntentUtil;

import org.json.JSONObject;

public class CommentMoreAdapter extends MyBaseAdapter {

	public CommentMoreAdapter(Context con) {
		super(con);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_viewgroup_item,
					null);

			vh.item_root = convertView.findViewById(R.id.item_root);
			vh.head_img = (CircularImage) convertView
					.findViewById(R.id.head_img);
			// Taken from the freshly inflated layout, before any bind can replace it, so top-level
			// comments can get back the avatar's original size and position.
			vh.head_params = vh.head_img.getLayoutParams();
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.time_text = (TextView) convertView.findViewById(R.id.time_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(int position, ViewHolder vh) {
		final JSONObject item = dataList.get(position);
		String author_nick = item.optString("author_nick");
		String author_face = item.optString("author_face");
		String content = item.optString("content");
		String create_time = item.optString("create_time");
		// optInt gives 0 when the key is missing, so such an item is laid out as a top-level
		// comment.
		int comment_parent_id = item.optInt("comment_parent_id");

		mImgLoad.loadImg(vh.head_img, author_face,
				R.drawable.head_pic_default);
		vh.text1.setText(author_nick + "");
		vh.text2.setText(content + "");
		vh.time_text.setText(create_time + "");
		
		// A new listener on every bind replaces the one left from the row's previous item. It
		// reads this item's author id and type only when clicked.
		vh.head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int author_id = item.optInt("author_id");
			    int author_type = item.optInt("author_type");
				IntentUtil.forwardWitchSpaceActivity(mContext, author_type, author_id);
			}
		});
		
		// Replies are indented by giving the avatar fixed 45dp size and a left margin; the margin
		// is raw pixels, not dp. A top-level comment gets the inflated params back, so a
		// recycled view does not keep the indent.
		if (comment_parent_id > 0) {
			int w = DisplayUtil.dipToPixel(45);
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
					w, w);
			par.leftMargin = 35;
			vh.head_img.setLayoutParams(par);
		} else {
			vh.head_img.setLayoutParams(vh.head_params);
		}

		
	}

	static final class ViewHolder {
		View item_root;
		CircularImage head_img;
		ViewGroup.LayoutParams head_params;
		TextView time_text;
		TextView text1;
		TextView text2;
	}
}
