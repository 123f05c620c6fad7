/*
 * Shows each data item's pic in a square grid cell whose side comes from setWidth.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;

public class ImgGridAdapter extends MyBaseAdapter {


	/**
	 * Cell side in pixels. It stays 0 until setWidth is called, and cells laid out before then get
	 * zero size.
	 */
	private int width;

	public ImgGridAdapter(Context con) {
		super(con);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder vh = null;
		if (convertView == null) {
			vh = new ViewHoder();

			convertView = mInflater.inflate(R.layout.img_item, null);
			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);

			convertView.setTag(vh);
		} else {
			vh = (ViewHoder) convertView.getTag();
		}

		// A missing pic yields an empty string, and the loader is passed 0 instead of a fallback
		// drawable id.
		String pic = dataList.get(position).optString("pic");

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				width, width);
		vh.img.setLayoutParams(param);

		mImgLoad.loadImg(vh.img, pic, 0);

		return convertView;
	}

	static final class ViewHoder {
		RecyclingImageView img;

	}

}
