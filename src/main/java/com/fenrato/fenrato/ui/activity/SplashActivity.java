/*
 * Launch screen. It runs full screen, loads the session info, starts a thread that fetches
 * navigation data and registers with the push SDK, then moves to MainTabActivity after three
 * seconds. A Handler bound to this activity delivers message 1 for that move, and onDestroy drops
 * pending messages so a destroyed splash does not forward later. The navigation fetch runs
 * separately from the timer, and the forward does not wait for it.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.UserSessionInfo;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class SplashActivity extends BaseActivity implements Handler.Callback {
	
	private Handler mHandler;
	private UserJsonService mUserJsonService;
	private CommunityJsonService mCommunityJsonService;
	private static final String TAG = "SplashActivity";
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws an
		// exception.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		mUserJsonService = new UserJsonService(mActivity);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		UserSessionInfo ut = new UserSessionInfo(mActivity);
		ut.getUser_session_info();
		new MyThread().start();
		
		/* 信鸽推送 */
		xingePush();
		
		mHandler = new Handler(this);
		mHandler.sendEmptyMessageDelayed(1, 3000L); // 延迟三秒
	}
	
	private void xingePush() {
		
		// 关闭logcat调试输出
		XGPushConfig.enableDebug(this, false);
		// 传递的参数为ApplicationContext
		Context context = getApplicationContext();
		// Registration and the push service start with the application context, so they are not
		// tied to this short-lived activity.
		XGPushManager.registerPush(context);
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		
		// 以用户id作为推送标签
		String tagName = UserData.userId + "";
		// The tag is the static user id turned into a string by appending it to "". setTag runs
		// only when StringUtil.checkStr accepts that string.
		if (StringUtil.checkStr(tagName)) {
			XGPushManager.setTag(context, tagName);
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			IntentUtil.activityForward(mActivity, MainTabActivity.class, null, true);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}
	
	private class MyThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			
			// The return value is not used, and the thread ends when this call returns.
			mCommunityJsonService.getAllNavigate();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
}
