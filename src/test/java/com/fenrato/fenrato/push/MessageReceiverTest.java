package com.fenrato.fenrato.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.ui.activity.DiscussingDetailsActivity;
import com.fenrato.fenrato.ui.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import apistub.Store;

/** Push: messages and shown notifications delivered to the manifest's receiver, and a clicked notification opening the app. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
	private Host host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	private void deliver(Intent push) {
		// setPackage limits the broadcast to this app, where the manifest registers the receiver.
		// Delivery runs on the main looper, so idle() is needed before asserting.
		RuntimeEnvironment.getApplication().sendBroadcast(push.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushedMessageReachesTheReceiverAndAShownNotificationIsSaved() {
		deliver(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("title", "T1").putExtra("content", "C1")
				.putExtra("custom_content", "{\"url\":\"fenrato://topic/3\"}"));
		// Only the start of the log line is matched; more fields follow content.
		assertTrue(ShadowLog.getLogsForTag("TPushReceiver").get(0).msg.startsWith("收到消息:XGPushTextMessage [title=T1, content=C1"));

		deliver(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("type", "showed").putExtra("msgId", 42L)
				.putExtra("title", "新回复").putExtra("content", "有人回复了你"));
		// Only the "showed" feedback writes a row, so the plain message above adds none, and
		// exactly one row is expected.
		Cursor c = NotificationService.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT msg_id, title, content FROM notification", null);
		assertTrue(c.moveToFirst());
		assertEquals(42, c.getLong(0));
		assertEquals("新回复", c.getString(1));
		assertEquals("有人回复了你", c.getString(2));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aClickedNotificationOpensThePageOfItsUrl() throws Exception {
		host = new Host(new Store(new JSONObject("{config:{}}")));
		Intent click = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("title", "新回复")
				.putExtra("custom_content", "{\"url\":\"fenrato://topic/12\"}");
		Robolectric.buildActivity(SplashActivity.class, click).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DiscussingDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("comment_id", 0));
		deliver(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("type", "clicked").putExtra("actionType", 2)
				.putExtra("custom_content", "{\"url\":\"fenrato://topic/12\"}")); // cleared, not opened
		// After a cleared notification, nothing may be started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A clicked notification with actionType 0 opens the same page as the launch path above.
		deliver(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("type", "clicked").putExtra("actionType", 0)
				.putExtra("custom_content", "{\"url\":\"fenrato://topic/12\"}"));
		assertEquals(12, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("comment_id", 0));
	}
}
