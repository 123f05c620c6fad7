/*
 * Lays out a square photo grid that mixes pictures being uploaded with existing data items, plus a
 * take-photo tile at position 0 when not in edit mode. Positions map in order: the optional tile,
 * then the uploadPicsArray entries, then the dataList items. getCount and bindViewData use the
 * same offsets, so the setters take effect on the next refresh. Existing items show a checkbox in
 * edit mode, with its state taken from checkedMaps by item id. Upload entries show a progress bar
 * driven by uploadStateList.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgGridviewAdapter extends MyBaseAdapter {

	private boolean isEdit = false;

	private static final String TAG = "PhotoDetailAdapter";

	/**
	 * Keyed by each item's id field, not by grid position. An id that is absent from the map shows
	 * as unchecked.
	 */
	public HashMap<Integer, Boolean> checkedMaps = new HashMap<Integer, Boolean>();
	public int showW;

	/** 记录已上传的图片 */
	public HashMap<Integer, ViewHolder> uploadImgs;
	/** 记录所有图片的上传情况 */
	private ArrayList<JSONObject> uploadStateList;

	private JSONArray uploadPicsArray;

	/**
	 * When false, binds skip loadImg, so cells keep whatever image they already show.
	 */
	private boolean needReloadImg = true;

	public ImgGridviewAdapter(Context con) {
		super(con);

		int screenW = ScreenUtil.getWidth((Activity) con);

		// Four cells fit across with seven 5dp gaps. For example, if dipToPixel(5) is 15 on a
		// 1080px screen, showW = (1080 - 105) / 4 = 243.
		showW = (int) (screenW - DisplayUtil.dipToPixel(5) * 7) / 4;

		uploadImgs = new HashMap<Integer, ViewHolder>();
	}

	public void setParams(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setUploadPics(JSONArray uploadPicsArray) {
		this.uploadPicsArray = uploadPicsArray;
	}

	public void setUploadState(ArrayList<JSONObject> uploadState) {
		this.uploadStateList = uploadState;
	}

	public void setNeedReloadImg(boolean needReloadImg) {
		this.needReloadImg = needReloadImg;
	}

	@Override
	public int getCount() {

		// In edit mode the count is the base count plus the uploads. Outside edit mode, one more
		// is added for the tile. For example, 5 items and 2 uploads when not editing give 5 + 2 +
		// 1 = 8.
		return isEdit ? (uploadPicsArray == null ? super.getCount() : super
				.getCount() + uploadPicsArray.length()) : (uploadPicsArray == null ? super
				.getCount() + 1 : super.getCount() + uploadPicsArray.length() + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = mInflater.inflate(R.layout.browser_img_item, null);
			vh.xiangce_img = (RecyclingImageView) convertView
					.findViewById(R.id.xiangce_img);

			vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			vh.holoCircularProgressBar = (ProgressBar) convertView
					.findViewById(R.id.holoCircularProgressBar);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(position, vh);

		return convertView;
	}

	private void bindViewData(int position, ViewHolder vh) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				showW, showW);

		vh.xiangce_img.setLayoutParams(params);

		LogUtil.d(TAG, "bindViewData==position is " + position + ",isEdit is "
				+ isEdit);
		
		if (!isEdit && position == 0) {

			vh.checkBox.setVisibility(View.INVISIBLE);

			vh.xiangce_img.setBackgroundResource(R.drawable.take_photo);

		} else {

			int index = position;

			// Outside edit mode the tile occupies position 0, so every index shifts down by one.
			if (!isEdit) {
				index = position - 1;
			}

			// Indices below the upload count are upload entries. With 2 uploads, non-edit position
			// 2 becomes index 1, which is an upload.
			if (uploadPicsArray != null && index < uploadPicsArray.length()) {

				String pic = uploadPicsArray.optJSONObject(index).optString(
						"pic");

				if (needReloadImg) {
					mImgLoad.loadImg(vh.xiangce_img, pic,
							R.drawable.default_fangkuai_pic);
				}

				// Stores the holder under its grid position for upload entries. A later bind at
				// the same position overwrites the entry.
				uploadImgs.put(position, vh);

				// With no state list the progress bar shows. Otherwise the state object is looked
				// up by the picture address used as a key. True hides the bar, while false or a
				// missing key keeps the bar and shows the error background.
				if (uploadStateList == null) {
					vh.holoCircularProgressBar.setVisibility(View.VISIBLE);
				} else {
					if (index < uploadStateList.size()) {
						JSONObject uploadStateObj = uploadStateList.get(index);

						if (uploadStateObj.optBoolean(pic)) {
							vh.holoCircularProgressBar.setVisibility(View.GONE);
						} else {
							vh.holoCircularProgressBar
									.setVisibility(View.VISIBLE);
							vh.xiangce_img
									.setBackgroundResource(R.drawable.img_error_loading);
						}

					}

				}

			} else {
				
				vh.holoCircularProgressBar.setVisibility(View.GONE);
				
				if (uploadPicsArray != null && uploadPicsArray.length() > 0) {
					// Past the uploads, their count is subtracted. With 2 uploads, non-edit
					// position 4 gives index 3 and then 1, which is the second data item.
					index = index - uploadPicsArray.length();
				}
				JSONObject item = dataList.get(index);

				String pic = item.optString("pic");

				int id = item.optInt("id");

				if (checkedMaps.containsKey(id)) {
					vh.checkBox.setChecked(checkedMaps.get(id).booleanValue());
				} else {

					vh.checkBox.setChecked(false);
				}

				LogUtil.d(TAG, "bindViewData()==pic is " + pic);
				
				// Sets the loader's target size to four times the cell side before loading.
				mImgLoad.setWidthHeight(showW*4, showW*4);
				
				if (isEdit) {
					vh.checkBox.setVisibility(View.VISIBLE);
					
				}else {
					
					vh.checkBox.setVisibility(View.INVISIBLE);
				}

				if (needReloadImg) {
					mImgLoad.loadImg(vh.xiangce_img, pic, R.drawable.default_fangkuai_pic);
				}
				

			}

		}
	}

	static final class ViewHolder {
		CheckBox checkBox;
		RecyclingImageView xiangce_img;

		ProgressBar holoCircularProgressBar;
	}

}
