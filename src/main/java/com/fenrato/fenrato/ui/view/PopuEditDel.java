/*
 * Shows a full-screen bottom popup with two actions for one diary entry, whose fields come from
 * setParams. text1 fetches the current user's space detail through DesignerJsonService to find the
 * diary book id. It then opens PublishDialaryActivity with that id and the stored entry fields.
 * text2 asks for confirmation and deletes the entry through DialaryJsonService; on success it sets
 * the community topic refresh flag and finishes the host Activity. Call setParams before any tap,
 * because both tasks read its fields.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.DialaryJsonService;
import com.fenrato.fenrato.ui.activity.PublishDialaryActivity;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 编辑或删除对话框
 */
public class PopuEditDel implements OnClickListener{
	private Activity mActivity;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private View root;
	private View view;
	
	private DialaryJsonService mDialaryJsonService;//获取数据
	/**
	 * Kept as a field so the confirm click handler can close the same dialog it belongs to.
	 */
	private Dialog mDialog;
	private int diary_id;
	private String section_name,section_value,post_date,content,picsStr;
	private DesignerJsonService mDesignerJsonService;
	public PopuEditDel(Activity activity,View root){
		mActivity = activity;
		this.root = root;
		mInflater = LayoutInflater.from(mActivity);
		mDialaryJsonService = new DialaryJsonService(mActivity);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		initView();
	}
	
	/**
	 * The values are only stored. All of them go unchanged to the edit screen, and diary_id also
	 * picks the entry to delete.
	 */
	public void setParams(int diary_id,String section_name,String section_value,String post_date,String content,String picsStr){
		this.diary_id = diary_id;
		this.section_name = section_name;
		this.section_value = section_value;
		this.post_date = post_date;
		this.content = content;
		this.picsStr = picsStr;
	}
	
	private void initView(){
		view = mInflater.inflate(R.layout.popu_edit_del, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setOutsideTouchable(true);
		view.setOnClickListener(this);
		// text1 leads to editing and text2 to deleting, as dispatched in onClick.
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
		// Nothing is deleted until the confirm button is pressed.
		mDialog = DialogUtil.showConfirmCancleDialog(mActivity,"您真的要移除这个日记吗？", new OnClickListener(){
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
			return mDialaryJsonService.action_diary_del(diary_id+"");//删除日记
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d("AsyDelDialary", "diary_id is "+diary_id+",result is "+result);
			// There are four outcomes. A null result gives a network toast. A missing data object
			// shows errstr, or a generic failure when errstr is empty. Data with action_diary_del
			// counts as success, and data without that key shows nothing.
			if(result == null){
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS, null, true);
			}else{
				JSONObject resultObj = (JSONObject)result;
				JSONObject data = resultObj.optJSONObject("data");
				if(data == null){
					String errstr = resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}else{
						ToastUtil.showToast(mActivity, 0, "删除失败", true);
					}
				}else{
					JSONObject action_diary_del = data.optJSONObject("action_diary_del");
					if(action_diary_del != null){
						ToastUtil.showToast(mActivity, 0, "删除成功", true);
						// After the success toast, the flag asks the community topic list to
						// reload, and the host Activity closes.
						GlobalFlag.need_refresh_community_topic_list = true;
						mActivity.finish();
					}
				}	
			}
		}
	}
	
	private class AsyEditDialary extends MyAsyncTask{
		protected AsyEditDialary(Context context, String progressDialogText) {
			super(context, progressDialogText);
		}

		@Override
		protected Object doInBackground(Object... params) {
			mDesignerJsonService.setNeedCach(false);
			return mDesignerJsonService.getDesignerSpaceDetail(UserData.userId);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result == null){
				ToastUtil.showToast(mActivity, 0, "无法获得用户信息", true);
			}else{
				// The book id comes from user_home_showhome.showhome.diary_book_id, and optInt
				// gives 0 if the key is absent. If either object is missing, no screen opens and
				// no message shows.
				JSONObject user_home_showhome = ((JSONObject)result).optJSONObject("user_home_showhome");
				if(user_home_showhome != null){
					JSONObject showhome = user_home_showhome.optJSONObject("showhome");
					if(showhome != null){
						int diary_book_id = showhome.optInt("diary_book_id");
						Bundle bundle = new Bundle();
						bundle.putInt("book_id", diary_book_id);
						bundle.putInt("diary_id", diary_id);
						bundle.putString("section_name", section_name);
						bundle.putString("section_value", section_value);
						bundle.putString("post_date", post_date);
						bundle.putString("content", content);
						bundle.putString("dialary_picsStr", picsStr);
						IntentUtil.activityForward(mActivity, PublishDialaryActivity.class, bundle, false);
					}
				}
			}
		}
	}

}
