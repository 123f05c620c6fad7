/*
 * Shows a grid of square picture cells. Unless hidden mode is set, the first cell is a fixed
 * add-picture tile and the data items follow, shifted by one position. getCount and bindviewData
 * both read isHiden, and setHiden does not refresh the grid itself.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;

public class DiscussImgGridAdapter extends MyBaseAdapter {
	/**
	 * Public so callers can read the cell side. It is sized for four cells across with five 10dp
	 * gaps.
	 */
	public int showW;
	private boolean isHiden;

	public DiscussImgGridAdapter(Context con) {
		super(con);

		int screenW = ScreenUtil.getWidth((Activity) con);

		showW = screenW;
		// For example, if dipToPixel(10) is 30 on a 1080px screen, (1080 - 150) / 4 = 232.5, which
		// truncates to 232.
		showW = (int) (screenW - DisplayUtil.dipToPixel(10) * 5) / 4;
	}

	public void setHiden(boolean isHiden) {
		this.isHiden = isHiden;
	}

	@Override
	public int getCount() {
		// The extra position is the add-picture tile.
		return isHiden ? super.getCount() : super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = mInflater.inflate(R.layout.img_item, null);

			vh.img = (RecyclingImageView) convertView.findViewById(R.id.img);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindviewData(position, vh);

		return convertView;
	}

	private void bindviewData(int position, ViewHolder vh) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				showW, showW);
		vh.img.setLayoutParams(params);

		if (dataList != null) {
			LogUtil.d("bindviewData", "bindviewData()==position is " + position
					+ ",dataList.size is " + dataList.size() + ",isHiden is "
					+ isHiden);

		}

		if (isHiden) {
			String pic = dataList.get(position).optString("pic");

			mImgLoad.loadImg(vh.img, pic, 0);

		} else {

			// Position 0 clears the tag and the drawable, then shows the add tile as the
			// background.
			if (position == 0) {
				vh.img.setTag(null);
				vh.img.setImageDrawable(null);
				vh.img.setBackgroundResource(R.drawable.add_dialary_img);

			} else {

				// The background is cleared because this cell may be a recycled add tile. Data
				// items are read at position - 1, so position 3 shows dataList item 2.
				vh.img.setBackgroundResource(0);
				String pic = dataList.get(position - 1).optString("pic");

				mImgLoad.loadImg(vh.img, pic, 0);

			}

		}

	}

	static final class ViewHolder {
		RecyclingImageView img;
	}
}
