/*
 * Tests the 我 tab of MainTabActivity. When signed in, its fragment shows the user's nick, the
 * show-home album and its counts, and opens that album. When no one is signed in, opening the tab
 * starts LoginActivity. openMeTab builds the main activity, taps the fifth tab, and then runs the
 * main looper and the host so that the fragment is built and its data has arrived.
 */
package com.fenrato.fenrato.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.net.service.LoginJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** The "我" tab: the signed-in user's page, or the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFgTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	private MainTabActivity openMeTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		host.pump();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Child 4 of the tab widget is the fifth tab, and the tap goes to its image view.
		tabs.getTabWidget().getChildAt(4).findViewById(R.id.imageview).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // builds the fragment; Host.pump's quiet window may end while this runs
		host.pump();
		return main;
	}

	@Test
	public void signedInShowsNickAndShowHomeWithItsCounts() throws Exception {
		host = new Host(new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',user_type:0}],"
				+ "collections:[{col_id:2,col_type:'showhome',author_id:1,col_name:'我家的新房'}],"
				+ "diaries:[{diary_id:1,col_id:2,author_id:1},{diary_id:2,col_id:2,author_id:1}],"
				+ "photos:[{photo_id:5,pic:'/files/p5.png',author_id:1,col_id:2}],col_items:[{id:1,col_id:2,photo_id:5,user_id:1}],"
				+ "config:{config_city_list:{city_list:[]}}}")));
		// Logs in through LoginJsonService directly rather than through the sign-in screen.
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		// Takes the ticket from data.user_signin_email in the reply and sets it, with user id 1,
		// in UserData's static fields.
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = "1";

		MainTabActivity main = openMeTab();
		String shown = Host.texts(main.getSupportFragmentManager().findFragmentByTag("我").getView());
		assertTrue(shown, shown.contains("小美"));
		assertTrue(shown, shown.contains("我家的新房"));
		// The two diaries in collection 2 give 日记 2.
		assertTrue(shown, shown.contains("日记 2"));
		// The single item in collection 2 gives 毕业照 1.
		assertTrue(shown, shown.contains("毕业照 1"));
		assertTrue(shown, shown.contains("我的装修需求"));
		main.findViewById(R.id.houseowner_showhome).performClick(); // opens the show home's album
		// Collection 2 is the user's show home.
		assertEquals(2, CommunityFgTest.next().getIntExtra("col_id", 0));
	}

	@Test
	public void notSignedInOpensLogin() throws Exception {
		// An empty user table and no sign-in.
		host = new Host(new Store(new JSONObject("{users:[],config:{}}")));
		openMeTab();
		// The login screen is looked for among the activities started on the application, not on
		// main.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
