/*
 * Backs a photo grid whose square cells are sized from the screen width. Outside edit mode, the
 * grid is a take-photo cell, then pending uploads from uploadPicsArray, then the album photos from
 * dataList. In edit mode, the take-photo cell is dropped and checkboxes appear, with their states
 * kept by photo id in checkedMaps. Upload cells show a progress bar until uploadStateList marks
 * that picture as done. Turning needReloadImg off lets a rebind update states without reloading
 * images. uploadImgs maps grid positions to upload-cell holders and is public.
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

public class PhotoDetailAdapter extends MyBaseAdapter {

	public PhotoDetailAdapter(Context con) {
		super(con);
		int screenW = ScreenUtil.getWidth((Activity)con);
		// Four columns with seven 5dp gaps; if 5dp converts to 15 px on a 1080 px screen, showW is
		// (1080 - 105) / 4 = 243.
		showW = (screenW-DisplayUtil.dipToPixel(5.0F)*7)/4;
		uploadImgs = new HashMap<Integer, PhotoDetailAdapter.ViewHolder>();
	}
	
	private static final String TAG = "PhotoDetailAdapter";
	
	private boolean isEdit = false;
	private JSONArray uploadPicsArray;
	private ArrayList<JSONObject> uploadStateList;
	private boolean needReloadImg = true;
	public HashMap<Integer,Boolean> checkedMaps = new HashMap<Integer, Boolean>();

	public int showW;
	public HashMap<Integer, ViewHolder> uploadImgs;
	
	public void setParams(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	public void setUploadPics(JSONArray uploadPicsArray){
		this.uploadPicsArray = uploadPicsArray;
	}
	
	public void setUploadState(ArrayList<JSONObject> uploadStateList){
		this.uploadStateList = uploadStateList;
	}
	
	public void setNeedReloadImg(boolean needReloadImg){
		this.needReloadImg = needReloadImg;
	}
	
	@Override
	public int getCount() {
		// Uploads come before the album items, and one extra cell is added outside edit mode; e.g.
		// super.getCount() 10 with 2 uploads gives 13, or 12 in edit mode.
		if(isEdit){
			if(uploadPicsArray==null){
				return super.getCount();
			}else{
				return super.getCount() + uploadPicsArray.length();
			}
		}else{
			if(uploadPicsArray==null){
				return super.getCount()+1;
			}else{
				return super.getCount() + uploadPicsArray.length()+1;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.browser_img_item, null);
			vh.xiangce_img = (RecyclingImageView)convertView.findViewById(R.id.xiangce_img);
			vh.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			vh.holoCircularProgressBar = (ProgressBar)convertView.findViewById(R.id.holoCircularProgressBar);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position, vh);
		return convertView;
	}
	
	
	private void bindViewData(int position, ViewHolder vh) {
		
		// Square params are set on every bind so each recycled cell keeps the computed cell size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW,showW);
		vh.xiangce_img.setLayoutParams(params);
		
		LogUtil.d(TAG, "bindViewData==position is "+position+",isEdit is "+isEdit);
		// outside edit mode the first cell is the take-photo entry
		if(!isEdit&&position==0){
			vh.checkBox.setVisibility(View.INVISIBLE);
			vh.xiangce_img.setBackgroundResource(R.drawable.take_photo);
		}
		else{
			// Outside edit mode, position 0 is the take-photo cell, so data indexes start one
			// lower.
			int index = position;
			if(!isEdit){
				index = position -1;
			}
			
			// Upload entries fill the first index slots, ahead of the album photos.
			if(uploadPicsArray!=null&&index<uploadPicsArray.length()){
				String pic = uploadPicsArray.optJSONObject(index).optString("pic");
				if(needReloadImg){
					mImgLoad.loadImg(vh.xiangce_img, pic,R.drawable.default_fangkuai_pic);
				}
				// Records which holder currently shows the upload at this grid position.
				uploadImgs.put(position, vh);
				
				// A null state list shows the progress bar on every upload; otherwise the entry's
				// boolean keyed by the pic URL hides the bar when true, and when false shows the
				// bar over an error background.
				if(uploadStateList==null){
					vh.holoCircularProgressBar.setVisibility(View.VISIBLE);
				}else if(index < uploadStateList.size()){
					JSONObject uploadStateObj = uploadStateList.get(index);
					if(uploadStateObj.optBoolean(pic)){
						vh.holoCircularProgressBar.setVisibility(View.GONE);
					}else{
						vh.holoCircularProgressBar.setVisibility(View.VISIBLE);
						vh.xiangce_img.setBackgroundResource(R.drawable.img_error_loading);
					}
				}

			}else{
				vh.holoCircularProgressBar.setVisibility(View.GONE);
				if(uploadPicsArray!=null&&uploadPicsArray.length()>0){
					// Subtracts the uploads from index, which already drops the take-photo offset.
					index = index - uploadPicsArray.length();
				}
				// For example, outside edit mode with 2 uploads, position 5 gives index 4 and then
				// 2, so dataList entry 2 is shown.
				JSONObject item = dataList.get(index);
				String pic = item.optString("pic");
				int id = item.optInt("id");
				
				// Checked state is looked up by photo id, not by position, so a selection stays
				// with its photo; ids never stored show unchecked.
				if(checkedMaps.containsKey(id)){
					vh.checkBox.setChecked(checkedMaps.get(id));
				}else{
					vh.checkBox.setChecked(false);
				}
				
				LogUtil.d(TAG, "bindViewData()==pic is "+pic);
				// Asks the image loader for a size four times the cell width.
				mImgLoad.setWidthHeight(showW*4, showW*4);
				if(isEdit){
					vh.checkBox.setVisibility(View.VISIBLE);
				}else{
					vh.checkBox.setVisibility(View.INVISIBLE);
				}
				
				if(needReloadImg){
					mImgLoad.loadImg(vh.xiangce_img, pic,R.drawable.default_fangkuai_pic);
				}
			}
		}
	}
	
	static final class ViewHolder {
		RecyclingImageView xiangce_img;
		CheckBox checkBox;
		ProgressBar holoCircularProgressBar;
	}


}
