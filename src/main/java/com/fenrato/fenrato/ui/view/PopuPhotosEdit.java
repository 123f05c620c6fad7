/*
 * Shows a full-screen bottom popup for one photo in a collection, identified by col_id and
 * photo_id from setParams. text1 sets that photo as the collection cover through UserJsonService
 * and, on success, loads pic into the ImageView given by setImageView. text2 asks for
 * confirmation, then removes the photo from the collection and notifies the DelResultListener on
 * success. Both service calls run in MyAsyncTask subclasses, and each result is unboxed as a
 * Boolean.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.ToastUtil;

/**
 * 编辑或删除对话框
 */
public class PopuPhotosEdit implements OnClickListener{
	private Activity mActivity;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private View root;
	private View view;
	
	private UserJsonService mUserJsonService;//获取数据
	private Dialog mDialog;
	private int col_id,photo_id;
	private ImageView img;
	private String pic;
	private ImageLoad mImageLoad;
	private DelResultListener mDelResultListener;
	public PopuPhotosEdit(Activity activity,View root){
		mActivity = activity;
		this.root = root;
		mInflater = LayoutInflater.from(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		initView();
	}
	
	/**
	 * pic is the image loaded into the cover ImageView after a successful set-cover.
	 */
	public void setParams(int col_id,int photo_id,String pic){
		this.col_id = col_id;
		this.photo_id = photo_id;
		this.pic = pic;
	}
	
	
	
	/**
	 * Must be called before set-cover is chosen, because the success path uses both values without
	 * a null check.
	 */
	public void setImageView(ImageView img,ImageLoad imgload){
		this.mImageLoad = imgload;
		this.img = img;
	}
	
	public void setDelResultListener(DelResultListener l){
		this.mDelResultListener = l;
	}
	
	private void initView(){
		view = mInflater.inflate(R.layout.popu_photos_edit, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setOutsideTouchable(true);
		view.setOnClickListener(this);
		view.findViewById(R.id.text1).setOnClickListener(this);
		view.findViewById(R.id.text2).setOnClickListener(this);
	}
	
	public void showPopu(){
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		dissPopupWindow();
		switch(v.getId()){
		case R.id.text1:
			edit_dialary();
			break;
		case R.id.text2:
			del_dialary();
			break;
		default:
			break;
		}
		
	}
	
	private void del_dialary(){
		// Removal waits for the confirm button. mDialog holds the dialog so the dialog's own click
		// handler can close it.
		mDialog = DialogUtil.showConfirmCancleDialog(mActivity,"您真的要删除这个图片吗？", new OnClickListener(){
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				new AsyDelDialary(mActivity,"正在删除...").execute();
			}
        });
	}
	
	private void edit_dialary(){
		new AsyEditDialary(mActivity,"").execute();
	}

	private void dissPopupWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	private class AsyDelDialary extends MyAsyncTask{
		protected AsyDelDialary(Context context, String progressDialogText) {
			super(context, progressDialogText);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Both ids are sent as strings, for example col_id 3 and photo_id 17 become "3" and
			// "17".
			return mUserJsonService.action_collection_photo_remove(String.valueOf(col_id),String.valueOf(photo_id));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// true means the photo was removed; the optional listener then lets the caller react.
			if(((Boolean)result)){
				ToastUtil.showToast(mActivity, 0, "删除成功", true);
				if(mDelResultListener != null){
					mDelResultListener.onDelResult();
				}
			}else{
				ToastUtil.showToast(mActivity, 0, "删除失败", true);
			}
		}
	}
	
	private class AsyEditDialary extends MyAsyncTask{
		protected AsyEditDialary(Context context, String progressDialogText) {
			super(context, progressDialogText);
		}

		@Override
		protected Object doInBackground(Object... params) {
			mUserJsonService.setNeedCach(false);
			return mUserJsonService.action_collection_photo_set_cover(String.valueOf(col_id),String.valueOf(photo_id));//设为封面
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(((Boolean)result)){
				// The cover view is reloaded only after the server accepts the change, so a
				// failure leaves the old image in place.
				mImageLoad.loadImg(img, pic, 0);
				ToastUtil.showToast(mActivity, 0, "设置成功", true);
			}else{
				ToastUtil.showToast(mActivity, 0, "设置失败", true);
			}
		}
	}
	
	public interface DelResultListener{
		void onDelResult();
	}

}
