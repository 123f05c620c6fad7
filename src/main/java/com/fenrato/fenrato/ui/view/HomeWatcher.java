package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键（短按/长按）
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Activity mActivity;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver;

	public HomeWatcher(Activity activity) {
		mActivity = activity;
	}

	public void setOnHomePressedListener(OnHomePressedListener l) {
		mListener = l;
	}

	/**
	 * Each call registers a new receiver and keeps only the latest, so pair every call with
	 * stopWatch.
	 */
	public void startWatch() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS: "homekey" for a Home press,
				// "recentapps" for a long press. Other reasons are ignored.
				String reason = intent.getStringExtra("reason");
				if (mListener == null || reason == null) {
					return;
				}
				if (reason.equals("homekey")) {
					mListener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					mListener.onHomeLongPressed();
				}
			}
		};
		mActivity.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		// A second call does nothing.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
