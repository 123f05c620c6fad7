/*
 * Runs the app from the splash screen into the tab screen and checks the number of tabs, switching
 * to one tab, and the reminder badge on the last tab. The Store is seeded with one user, two
 * messages and one letter. The test logs in through LoginJsonService before any activity starts,
 * then copies the returned ticket and the user id into UserData's static fields, so every screen
 * runs as that user. The @After method logs out and then stops the host.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apistub.Store;

/** J01: open the app and move between the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void splashOpensTheFiveTabsAndTheBadgeCountsUnreadReminders() throws Exception {
		// User 1 has one unread message (read:0), one read message and one unread letter, so the
		// badge expected later is "2": one message plus one letter, with the read message left
		// out.
		host = new Host(new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'A'}],"
				+ "messages:[{id:1,user_id:1,read:0},{id:2,user_id:1,read:1}],letters:[{id:1,to_user_id:1,read:0}],config:{}}")));
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		// The ticket sits at data.user_signin_email.ticket in the login reply; getJSONObject
		// throws if any level is missing, which fails the test here.
		String ticket = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userToken = ticket;
		UserData.userId = "1";

		Robolectric.buildActivity(SplashActivity.class).setup();
		// Moves the paused main looper's clock forward three seconds, so the splash's delayed
		// start of the next screen runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		// Built from the splash's own intent, so whatever extras the splash put on it reach the
		// tab screen.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		host.pump();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		// Child 3 is the fourth tab indicator, and the click goes to its image view; the tag
		// asserted next shows which tab that is.
		tabs.getTabWidget().getChildAt(3).findViewById(R.id.imageview).performClick();
		host.pump();
		assertEquals("专家", tabs.getCurrentTabTag());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("专家"));

		// Child 4 is the fifth tab, which holds the reminder count text.
		TextView badge = (TextView) tabs.getTabWidget().getChildAt(4).findViewById(R.id.my_remind_text);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}
}
