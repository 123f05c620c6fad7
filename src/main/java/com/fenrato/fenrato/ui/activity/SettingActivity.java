/*
 * Settings screen that registers click handling on its rows and shows the image disk-cache size.
 * It handles back, cache clearing, update checking and logout. Cache clearing runs in AsyClearCach
 * so the disk work stays off the main thread, and the size label is reset only after that work
 * finishes. Logout clears the stored user data, sets a global flag and forwards to
 * MainTabActivity.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.utils.CheckUpdate;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.ToastUtil;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView cach_size;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}
	
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("设置");
		hideRightBtn();
		findViewById(R.id.private_setting_text).setOnClickListener(this);
		findViewById(R.id.notice_text).setOnClickListener(this);
		findViewById(R.id.clear_cach_ll).setOnClickListener(this);
		findViewById(R.id.upgrade_app_text).setOnClickListener(this);
		findViewById(R.id.welcome_text).setOnClickListener(this);
		findViewById(R.id.feedback_text).setOnClickListener(this);
		findViewById(R.id.logout_text).setOnClickListener(this);
		cach_size = (TextView) findViewById(R.id.cach_size);
		// The size is read once here from the image loader with "M" appended. Only AsyClearCach
		// changes the label afterwards.
		cach_size.setText(mImgLoad.getCachSize() + "M");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			this.finish();
			break;
		
		case R.id.clear_cach_ll:
			clearCachData();
			break;
		case R.id.upgrade_app_text:
			CheckUpdate checkUpdate = new CheckUpdate(mActivity);
			checkUpdate.checkUpdate();
			break;
		
		case R.id.logout_text:
			logout();
			break;
		}
	}
	
	private void clearCachData() {
		new AsyClearCach().execute();
	}
	
	private class AsyClearCach extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. onPostExecute runs on the main thread after this returns,
			// so the label and toast appear only once the clear has completed.
			mImgLoad.clearDiskCachBitmap();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shows "0M" without measuring the cache again after the clear.
			cach_size.setText(0 + "M");
			ToastUtil.showToast(mActivity, 0, "缓存已清空", false);
		}
	}
	
	// 退出登陆
	private void logout() {
		// Clears the stored user data first, then sets the static flag, then opens MainTabActivity
		// with the final argument true, the same forward call SplashActivity uses to leave.
		UserData us = new UserData(mActivity);
		us.logout();
		GlobalFlag.fro_exit_login = true;
		IntentUtil.activityForward(mActivity, MainTabActivity.class, null, true);
	}
	
}
