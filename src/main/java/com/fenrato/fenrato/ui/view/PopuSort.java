/*
 * Shows a full-screen bottom popup with two sort choices, by time and by like count. Each choice
 * shows a toast naming it and leaves the popup open; a tap on the backdrop reaches the default
 * branch and closes it.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.ToastUtil;

/**
 * 排序选择弹窗
 */
public class PopuSort implements OnClickListener{
	private Activity mActivity;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private View root;
	private View view;
	
	public PopuSort(Activity activity,View root){
		mActivity = activity;
		this.root = root;
		mInflater = LayoutInflater.from(mActivity);
		initView();
	}
	
	private void initView(){
		view = mInflater.inflate(R.layout.popu_sort, null);
		// Full-screen and focusable; with the background set in showPopu, the back key and outside
		// touches can close it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setOutsideTouchable(true);
		view.setOnClickListener(this);
		view.findViewById(R.id.sort_time_text).setOnClickListener(this);
		view.findViewById(R.id.like_num_time_text).setOnClickListener(this);
	}
	
	public void showPopu(){
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sort_time_text://时间排序
			
			ToastUtil.showToast(mActivity, 0, "时间排序~", true);
			break;
		case R.id.like_num_time_text://点赞排序
			ToastUtil.showToast(mActivity, 0, "点赞排序~", true);
			break;
		// Only taps outside both sort rows, such as on the backdrop view, close the popup.
		default:
			dissPopupWindow();
			break;
		}
	}
	

	private void dissPopupWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
}
