/*
 * An IntentService that logs its lifecycle and, in onStartCommand, reads the "PUSH_MESSAGE" string
 * extra and passes it to showNotify before deferring to IntentService, which queues the intent for
 * onHandleIntent on its worker thread. onCreate stores the context and the system
 * NotificationManager that showNotification relies on, so notifications can only be posted after
 * onCreate has run.
 */
package com.fenrato.fenrato.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

public class MyPushService extends IntentService {

	private NotificationManager mNotificationManager;
	private static final String TAG = "MyPushService";
	private static final int SHOUYE_TYPE = 1;
	private static final int DETAIL_TYPE = 2;
	private static final int WEBPAGE_TYPE = 3;
	private static final int ACTIVITY_TYPE = 4;

	private Context mContext;

	public MyPushService() {
		super("MyPushService");
		LogUtil.d(TAG, "MyPushService() ");
	}

	/**
	 * The name argument is ignored; the worker thread is named "MyPushService" either way.
	 */
	public MyPushService(String name) {
		super("MyPushService");
		LogUtil.d(TAG, "MyPushService(String name) ");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d("MyReceiver", "MyPushService()==onHandleIntent=intent.getAction() is " + intent.getAction());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "MyPushService()==onCreate ");
		mContext = this;
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String msg = intent.getStringExtra("PUSH_MESSAGE");
		LogUtil.d(TAG, "MyPushService()==onStartCommand=msg is " + msg);
		showNotify(msg);
		// Calling super is what enqueues the intent for onHandleIntent and supplies the restart
		// mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "MyPushService()==onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "MyPushService()==onBind");
		return super.onBind(intent);
	}

	private void showNotify(String message) {
		LogUtil.d(TAG, "MyPushService()==showNotify==message is " + message);

		if (!StringUtil.checkStr(message)) {
		}

	}

	private void showNotification(String title, String summary,
			Intent intent) {
		Notification notification = new Notification(
			 R.drawable.app_logo, 
			 title, 
		     System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_ALL;

		// Math.random() is in [0,1), so after scaling and rounding the code ranges from 0 to 100,
		// e.g. 0.996 gives 99.6, which rounds to 100. FLAG_CANCEL_CURRENT replaces any pending
		// intent that has the same code.
		int requestCode = (int) Math.round(100 * Math.random());
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The notify call below uses title.hashCode() as the id, so a later notification with the
		// same title replaces the earlier one rather than adding another.
		notification.setLatestEventInfo(this, title, 
			 summary, 
			 pendingIntent);
		// Show notification
		mNotificationManager.notify(title.hashCode(), notification);
		LogUtil.d(TAG, "notify -> title hash code : " + title.hashCode());
	}
}
