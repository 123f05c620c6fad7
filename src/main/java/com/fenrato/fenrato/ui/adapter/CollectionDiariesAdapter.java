/*
 * Lists collected diary entries, each row showing date and section, optional text and a nested
 * grid of its pictures. getView reuses recycled rows through a ViewHolder and highlights the row
 * chosen with setSelection. bindviewData hands the entry's pics to a fresh ImgGridAdapter, sized
 * from the tile width worked out once in the constructor.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDiariesAdapter extends MyBaseAdapter {

	/**
	 * Index of the highlighted row; the start value -1 matches no row.
	 */
	private int position = -1;
	private int width;

	public void setSelection(int position){
		this.position = position;
	}

	public CollectionDiariesAdapter(Context con) {
		super(con);
		// Fits three tiles per row after six 10dp gaps. For example, a 1080 px screen where 10dp
		// is 30 px gives (1080 − 180) / 3 = 300 px. The context must be an Activity for the cast.
		width = (ScreenUtil.getWidth((Activity) con) - DisplayUtil
				.dipToPixel(10) * 6) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_diaries_item,
					null);
			vh.item_root = convertView.findViewById(R.id.item_root);
			vh.pre_text = (TextView) convertView.findViewById(R.id.pre_text);
			vh.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			vh.my_gridView = (MyGridView) convertView
					.findViewById(R.id.my_gridView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Both branches set a background, so a recycled row never keeps the highlight of the row
		// it last showed.
		if(this.position==position){
			vh.item_root.setBackgroundResource(R.drawable.green_color_fangkuai_shape);
		}else{
			vh.item_root.setBackgroundResource(R.drawable.fangkuai_grayline_whitebg);
		}
		bindviewData(position, vh);
		return convertView;
	}

	private void bindviewData(int position, ViewHolder vh) {
		JSONObject obj = dataList.get(position);
		String post_date = obj.optString("post_date");
		String section_name = obj.optString("section_name");
		String content = obj.optString("content");
		vh.pre_text.setText(post_date
				+ " " + section_name);
		if (StringUtil.checkStr(content)) {
			vh.content_text.setVisibility(View.VISIBLE);
			vh.content_text.setText(content);
		} else {
			vh.content_text.setVisibility(View.GONE);
		}
		JSONArray pics = obj.optJSONArray("pics");
		// A new grid adapter is made on every bind, so a recycled row never shows the previous
		// entry's pictures.
		ImgGridAdapter imgGridAdapter = new ImgGridAdapter(mContext);
		vh.my_gridView.setAdapter(imgGridAdapter);
		imgGridAdapter.setData(JSONUtil.arrayToList(pics));
		imgGridAdapter.setImgLoad(mImgLoad);
		imgGridAdapter.setWidth(width);
		imgGridAdapter.notifyDataSetChanged();

	}

	static final class ViewHolder {
		TextView pre_text;
		TextView content_text;
		MyGridView my_gridView;
		View item_root;
	}

}
