/*
 * Shows a full-screen popup of share targets, plus optional delete and edit actions for a
 * collection, and carries out whichever one is tapped. The constructor inflates share_menu and
 * wires its buttons to this listener. Callers then supply share content through setParams or
 * setObjParams and the collection id through setCol_id, and call showPopupWindow. onClick always
 * dismisses the popup first. It then either shares through Weixin, opens MyDecratedFormActivity
 * for editing, or asks for confirmation and runs AsyDelCollection to remove the collection on the
 * server.
 */
package com.sydatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.MyDecratedFormActivity;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

public class PopupShare implements View.OnClickListener{
	private static final String TAG = "PopupShareMenuUtil";
	
	private Activity mActivity;
	private View root;
	
	/**
	 * Created once in the constructor and reused for every showPopupWindow call.
	 */
	private PopupWindow poup;
	
	private Weixin mWeixin;
	
	/**
	 * Read only while the click listeners are set up in the constructor, so it fixes whether
	 * bottom_ll is shown for the life of this popup.
	 */
	private boolean isShowBottom;
	
	private String pic;
	private String url;
	private String title;
	private String summary;
	
	private UserJsonService mUserJsonService;
	/**
	 * Used by both edit and delete; it defaults to 0, and a value of 0 or less makes the delete
	 * confirmation do nothing.
	 */
	private int col_id;
	/**
	 * Kept as a field so the confirm button's listener can dismiss the dialog that contains it.
	 */
	Dialog dialog;
	/**
	 * When set, its "weixin" object supplies the content for both WeChat buttons instead of the
	 * setParams values.
	 */
	private JSONObject share;
	
	public PopupShare(Activity activity, View root,boolean isShowBottom) {
		super();
		mActivity = activity;
		this.root = root;
		this.isShowBottom = isShowBottom;
		
		poup = initPopuptWindow(mActivity);
		// Together with the background drawable set in initPopuptWindow, this lets a touch outside
		// the content close the popup.
		poup.setOutsideTouchable(true);
		mWeixin = new Weixin(mActivity);
	}
	
	public void setParams(String pic, String url, String title, String summary) {
		
		this.pic = pic;
		this.url = url;
		this.title = title;
		this.summary = summary;
	}
	
	public void setObjParams(JSONObject share){
		this.share = share;
	}
	
	public void setCol_id(int col_id) {
		this.col_id = col_id;
	}
	
	public void showPopupWindow(){
		poup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	private PopupWindow initPopuptWindow(Activity activity) {
		
		View popupWindow_view = LayoutInflater.from(activity).inflate(R.layout.share_menu, null); 
		
		// MATCH_PARENT in both directions covers the whole window; the final true makes the popup
		// focusable so it takes touch and key input.
		PopupWindow popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
//		 用于绑定  每个 item 的点击事件
		setClickListener(popupWindow_view);
		
		return popupWindow;
	}
	
	private void setClickListener(View view) {
		
		View bottom_ll = view.findViewById(R.id.bottom_ll);
		
		view.findViewById(R.id.weixing_pengyouquan_share).setOnClickListener(this) ;
		view.findViewById(R.id.weixing_haoyou_share).setOnClickListener(this) ;
		view.findViewById(R.id.sinaweibo_share).setOnClickListener(this) ;
		view.findViewById(R.id.qqspace_share).setOnClickListener(this) ;
		view.findViewById(R.id.qqweibo_share).setOnClickListener(this) ;
		view.findViewById(R.id.share_cancle_btn).setOnClickListener(this) ;
		
		view.findViewById(R.id.del_ll).setOnClickListener(this);
		view.findViewById(R.id.edit_ll).setOnClickListener(this);
		
		if(isShowBottom){
			
			bottom_ll.setVisibility(View.VISIBLE);
		}else{
			
			bottom_ll.setVisibility(View.GONE);
		}
	}
	
	private void dissPoup(){
		if (poup != null && poup.isShowing()) {
			poup.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		dissPoup();
		
		// Null when no share object was given, or when the given object has no "weixin" entry; the
		// branches below treat these two cases differently.
		JSONObject weixin = share != null ? share.optJSONObject("weixin") : null;
		
		switch (v.getId()) {
		case R.id.weixing_pengyouquan_share:
			
			// The weixin values overwrite the setParams fields, so later shares from this popup
			// reuse them. If share is set but has no "weixin" object, neither branch runs and
			// nothing is shared.
			if(weixin != null){
				
			pic = weixin.optString("pic");
			url = weixin.optString("url");
			title = weixin.optString("title");
			summary = weixin.optString("summary");
			
			mWeixin.shareToCircleOfFriends(pic, url, title, summary);
			}else if(share == null){
				mWeixin.shareToCircleOfFriends(pic, url, title, summary);
			}
			
			break;
		case R.id.weixing_haoyou_share:
			
			if(weixin != null){
				
				pic = weixin.optString("pic");
				url = weixin.optString("url");
				title = weixin.optString("title");
				summary = weixin.optString("summary");
				
				mWeixin.shareToFriends(pic, url, title, summary);
			}else if(share == null){
				mWeixin.shareToFriends(pic, url, title, summary);
			}
			
			break;
			
		case R.id.del_ll:
			
			delete();
			break;
			
		case R.id.edit_ll:
			
			edit();
			break;
			
		// The Sina, QQ and cancel buttons land here, so tapping them only closes the popup.
		default:
			break;
		}
	}
	
	private void edit() {
		
		Intent intent = new Intent(mActivity,
				MyDecratedFormActivity.class);
		
		intent.putExtra("isedit", true);
		intent.putExtra("col_id",col_id);
		intent.putExtra("head_name", "修改晒家画册");
		// The calling Activity receives request code 18 in onActivityResult once the edit form
		// returns.
		mActivity.startActivityForResult(intent, 18);
		
	}
	
	private void delete() {
		
		dialog = DialogUtil.showConfirmCancleDialog(mActivity, "您真的要移除这个相册吗？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Created lazily on the first confirmation, before AsyDelCollection reads
						// it in doInBackground.
						if (mUserJsonService == null) {
							mUserJsonService = new UserJsonService(mActivity);
						}
						dialog.dismiss();
						
						// With col_id never set (0), the dialog closes and nothing is removed.
						if (col_id > 0) {
							new AsyDelCollection(mActivity,"正在移除。。。").execute();
						}
					}
				});
		
	}
	
	private class AsyDelCollection extends MyAsyncTask{

		protected AsyDelCollection(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// Reads the outer instance's col_id and mUserJsonService; the confirm handler creates
			// the service before execute.
			return mUserJsonService.action_collection_remove(col_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			super.onPostExecute(result);
			
			if(result != null){
				
				JSONObject resultObj = (JSONObject) result;
				
				JSONObject data = resultObj.optJSONObject("data");
				
				// A reply without data counts as failure, and the error is shown only when
				// StringUtil.checkStr accepts errstr.
				if(data == null){
					
					String errstr = resultObj.optString("errstr");
					
					if(StringUtil.checkStr(errstr)){
						
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}else{
					
					ToastUtil.showToast(mActivity, 0, "移除成功", true);
					GlobalFlag.need_refresh_person_centre = true;
					GlobalFlag.need_refresh_my = true;
					// On success both refresh flags are set, and the whole hosting Activity is
					// finished rather than just this popup.
					mActivity.finish();
				}
			}
		}
	}
}
