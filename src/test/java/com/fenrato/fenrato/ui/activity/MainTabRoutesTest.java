/*
 * Signs a user in, opens the main tab screen and sends it the "tab change" broadcast for each
 * route it handles. Tab routes are checked through the current tab tag, the header text and the
 * photo grid. Topic, user and "me" routes are checked through the intent each one starts. A second
 * screen is then built from the intent a web link parse starts. GlobalFlag statics and the saved
 * session outlive a test, so stop() resets both afterwards.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.utils.OriUrlParse;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Banner and link routing: the main tab screen moves to the tab or page a "tab change" broadcast names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MainTabRoutesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;

	@After
	public void stop() {
		// Logging out drops the session saved by the test, so the next test starts signed out.
		new UserData(app).logout();
		// GlobalFlag fields are static and the routes set them, so unless they are cleared here
		// one test's route would shape the next test's screen.
		GlobalFlag.from_banner = GlobalFlag.from_banner_to_decratedbar = GlobalFlag.from_maintab = GlobalFlag.isToDemandFromBanner = false;
		GlobalFlag.from_maintab_of_worker = GlobalFlag.from_maintab_of_designer = false;
		GlobalFlag.pager_item_cur = GlobalFlag.pager_tab = 0;
		GlobalFlag.tags = GlobalFlag.head_name = "";
		host.stop();
	}

	/**
	 * Pumps the host, lets the main looper run everything posted up to two seconds ahead, then
	 * pumps again so work queued by those delayed callbacks is also done before the test asserts.
	 */
	private void settle() {
		host.pump();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.pump();
	}

	/** the broadcast as OriUrlParse and BrowseAdapter send it */
	private void route(String uri) {
		// The action string and the extra key must match the receiver's spelling exactly,
		// including "bannaer"; the uri goes in that extra and the header name in "head_name".
		app.sendBroadcast(new Intent("com.fenrato.fenrato.main.tab.change.action").putExtra("bannaer_forward_parms_key", uri)
				.putExtra("head_name", "Banner"));
		settle();
	}

	@Test
	public void bannerAndLinkRoutesOpenTheirTabOrPage() throws Exception {
		host = new Host(data("users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'Mei',mobile_auth:1},{user_id:5,nick:'Lin',user_type:1}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',tags:['kitchen']},{photo_id:2,pic:'/files/p2.png',tags:['bedroom']}],"
				+ "banners:[{id:1,pic:'/files/b1.png',title:'Kitchens',uri:'fenrato://photos/kitchen'}],"
				+ "collections:[{col_id:1,col_type:'work',author_id:5,col_name:'Nordic Flat'}],featured:[{id:1,item_type:'collection',ref_id:1}]"));
		// Saves the login result the way the app keeps a session, with "id" as user_id and
		// "ticket" as user_token; setUserData then loads it so the screens see user 1 as signed
		// in.
		JSONObject u = new LoginJsonService(app).login("a@b.c", "pw").getJSONObject("data").getJSONObject("user_signin_email");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("user_id", u.optString("id"));
		m.put("user_token", u.optString("ticket"));
		m.put("mobile_auth", u.optString("mobile_auth"));
		new UserDataService(app).saveData(m);
		new UserData(app).setUserData();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);

		// the browse tab's banner: photos with its tag, on the inspiration tab
		ListView browse = ((PullToRefreshListView) main.findViewById(R.id.pull_listview)).getRefreshableView();
		ViewPager banner = (ViewPager) browse.findViewById(R.id.viewpager);
		banner.findViewById(0).performClick();
		settle();
		assertEquals("灵感", tabs.getCurrentTabTag());
		assertEquals("kitchen", ((TextView) main.findViewById(R.id.head_text)).getText().toString());
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Only photo 1 of the two carries the "kitchen" tag, so the filtered grid holds one item.
		assertEquals(1, grid.getAdapter().getCount());

		// Short route codes switch tabs in place and start no activity; "prosgz" also selects the
		// worker sub-tab.
		route("ba");
		assertEquals("社区", tabs.getCurrentTabTag());
		route("prosgz");
		assertEquals("专家", tabs.getCurrentTabTag());
		assertTrue(main.findViewById(R.id.worker_text).isSelected());

		// Routes that carry an id pass it as an int extra: "topic/3" gives comment_id 3 and
		// "user/5" gives author_id 5.
		route("topic/3");
		// getNextStartedActivity takes the oldest intent not yet read, so each route is checked
		// before the next one is sent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscussingDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("comment_id", 0));
		route("topics/create");
		assertEquals(PublishDiscussActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		route("user/5");
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("author_id", 0));
		route("me/profile");
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(HouseownerSpaceActivity.class.getName(), next.getComponent().getClassName());
		// "me/profile" has no id of its own and passes the signed-in user's id, 1.
		assertEquals(1, next.getIntExtra("author_id", 0));
		route("me/demand");
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyDecratedDemandActivity.class.getName(), next.getComponent().getClassName());
		// The demand screen gets the signed-in user's info as a string extra, which holds the nick
		// "Mei".
		assertTrue(next.getStringExtra("settingsUserinfoObj").contains("Mei"));

		// a photos/<tag> link from a web page opens the inspiration tab filtered by its tag
		OriUrlParse link = new OriUrlParse(app);
		// With the "from_web" entrance the parse starts the main screen from the application, so
		// the intent is read from the application's shadow and used to build a fresh screen.
		link.setEntranceWay("from_web");
		link.pareUrl("fenrato://photos/bedroom");
		MainTabActivity linked = Robolectric.buildActivity(MainTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("bedroom", ((TextView) linked.findViewById(R.id.head_text)).getText().toString());
		// Only photo 2 is tagged "bedroom", so the grid on the linked screen shows one item.
		assertEquals(1, ((PullToRefreshGridView) linked.findViewById(R.id.pull_refresh_grid)).getRefreshableView().getAdapter().getCount());
	}
}
