/*
 * Drives the community tab of MainTabActivity under Robolectric against a Host backed by a Store,
 * and holds static helpers (data, signIn, settle, pickOnWheel, next); InspirationFgTest also uses
 * signIn. Each test builds its own Host from tables plus CONFIG, opens the main screen on tab
 * index 2, waits with settle, then reads the text of the fragment tagged 社区 and taps its views,
 * checking which activity is started next and with which extras. The second test signs in as
 * several users in turn, so each step relies on the user state the step before it left. stop logs
 * out and stops the host after every test.
 */
package com.fenrato.fenrato.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.net.service.NetRequestService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.DiscussingDetailsActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedFormActivity;
import com.fenrato.fenrato.ui.activity.PublishDialaryActivity;
import com.fenrato.fenrato.ui.activity.PublishDiscussActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apistub.Store;

/** Community tab: 装修吧 (装修中 diary books, 已晒家 show homes), 讨论区 topic lists per class, and where 发表 leads. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFgTest {
	/** the config lists the community screens read (config_all) */
	public static final String CONFIG = "config:{config_city_list:{city_list:[{name:'广东',value:44,city_list:[{name:'广州',value:4401}]}]},"
			+ "config_diary_section:{section_list:[{name:'设计',value:1},{name:'水电',value:2}]},"
			+ "config_topic_class:{class_list:[{name:'全部',value:0},{name:'装修经验',value:1},{name:'建材选购',value:2},{name:'晒图求助',value:9}]},"
			+ "config_buylist_cat:{cat_list:[{name:'建材',value:1},{name:'家具',value:2}]},"
			+ "config_collection_layout_type:{layout_list:[{name:'平层',value:1},{name:'复式',value:2}]},"
			+ "config_pro_services:{service_list:[]},config_styles:{style_list:[]},"
			+ "config_defined_str:{TOPIC_CONFIG:{photo_class_id:'9',photo_class_name:'晒图求助'}}}";
	/**
	 * Set by each test from its own tables; stop shuts it down after the test.
	 */
	private Host host;

	/** A store with these tables and CONFIG; the app's in-memory reply cache (static) is emptied so that no reply of an earlier test is read. */
	public static Store data(String tables) throws Exception {
		((Map<?, ?>) ReflectionHelpers.getStaticField(NetRequestService.class, "sCache")).clear();
		// The tables text is wrapped with CONFIG into one object, so it must be comma-separated
		// name:value pairs without braces; data("users:[...]") gives {users:[...],config:{...}}.
		return new Store(new JSONObject("{" + tables + "," + CONFIG + "}"));
	}

	/** Signs in through the app's service and stores the user as LoginActivity does (user type as its session call sets it). */
	public static void signIn(String email, int userType) throws Exception {
		// Uses the app's own login call with the fixed password pw, so any user signed in this way
		// needs pwd:'pw' in the tables; the user is read from data.user_signin_email of the reply.
		JSONObject u = new LoginJsonService(RuntimeEnvironment.getApplication()).login(email, "pw")
				.getJSONObject("data").getJSONObject("user_signin_email");
		Map<String, String> m = new HashMap<String, String>();
		// id, ticket and nick from the reply become user_id, user_token and user_nick of the saved
		// row.
		m.put("user_id", u.optString("id"));
		m.put("user_token", u.optString("ticket"));
		m.put("user_nick", u.optString("nick"));
		new UserDataService(RuntimeEnvironment.getApplication()).saveData(m);
		// Runs after saveData so the UserData statics are loaded from the row just written.
		new UserData(RuntimeEnvironment.getApplication()).setUserData();
		// Set after setUserData so the type given here is the one left in place; signIn("d@x", 1)
		// later makes the user a type-1 user.
		UserData.usertype = userType;
	}

	/** Runs the main looper, then pumps twice: a pump ends after 300 ms without background work, even when one main-looper step took that long and queued more. */
	public static void settle(Host host) {
		// Runs the main looper's queued tasks first, so the requests they start are waiting when
		// the host pumps.
		shadowOf(Looper.getMainLooper()).idle();
		host.pump();
		host.pump();
	}

	/** Picks the named rows on the wheels (wheelView1, 2, ...) of the latest popup and confirms them. */
	public static void pickOnWheel(String... names) {
		// Takes the most recent popup the application shadow saw, so this must follow the click
		// that opens the picker.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// names[k] goes to wheelView(k+1); at most four names can be given.
		int[] wheels = { R.id.wheelView1, R.id.wheelView2, R.id.wheelView3, R.id.wheelView4 };
		for (int k = 0; k < names.length; k++) {
			ViewGroup wheel = (ViewGroup) pop.getContentView().findViewById(wheels[k]);
			// A row matches only when its whole text is the name plus the newline that ends each
			// text in Host.texts, so a partial name does not match; a name with no row leaves that
			// wheel unchanged.
			for (int i = 0; i < wheel.getChildCount(); i++)
				if (Host.texts(wheel.getChildAt(i)).equals(names[k] + "\n")) wheel.getChildAt(i).performClick();
		}
		// Confirms with the right-hand button after every wheel is set.
		pop.getContentView().findViewById(R.id.right_wheel_img).performClick();
	}

	@After
	public void stop() {
		// Logs out so the UserData statics set by signIn do not carry into the next test.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * Kept so the first test can recreate the activity and find the fragment again.
	 */
	private ActivityController<MainTabActivity> screen;

	private View openCommunity() {
		screen = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabIndex", 2)).setup();
		settle(host);
		return screen.get().getSupportFragmentManager().findFragmentByTag("社区").getView();
	}

	@Test
	public void communityTabShowsDiaryBooksShowHomesAndTopicsOfEachClass() throws Exception {
		// Show home 10 has a photo and no diary, show home 11 has a diary and no photo; the two
		// topics are in classes 1 and 2.
		host = new Host(data("users:[{user_id:1,nick:'A'}],"
				+ "collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'阳光小屋'},{col_id:11,col_type:'showhome',author_id:1,col_name:'空房'}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',col_id:10,author_id:1}],col_items:[{id:1,col_id:10,photo_id:1}],"
				+ "diaries:[{diary_id:1,col_id:11,author_id:1,section:'2',content:'开工了'}],"
				+ "topics:[{topic_id:1,class_id:1,title:'地板怎么选',author_id:1},{topic_id:2,class_id:2,title:'灯具推荐',author_id:1}]"));
		View community = openCommunity();

		String bar = Host.texts(community);
		// Collection 11 is shown with its diary text and with 水电, the name of section 2 in
		// config_diary_section; collection 10 is shown by name.
		assertTrue(bar, bar.contains("空房\n") && bar.contains("开工了") && bar.contains("水电") && bar.contains("阳光小屋"));
		// Topics are not in the text until 讨论区 is chosen.
		assertFalse(bar, bar.contains("地板怎么选"));
		tapFirstRow(community.findViewById(R.id.viewpager));
		Intent book = next();
		// The first row opens collection 11, the diary book, with tabIndex 1; one joined string
		// gives a single readable failure message.
		assertEquals(AlbumColDetailActivity.class.getName() + " 11 1", book.getComponent().getClassName() + " "
				+ book.getIntExtra("col_id", 0) + " " + book.getIntExtra("tabIndex", 0));

		community.findViewById(R.id.discussion_text).performClick();
		settle(host);
		String all = Host.texts(community);
		assertTrue(all, all.contains("地板怎么选") && all.contains("灯具推荐") && all.contains("建材选购"));
		// The first page is the 全部 class (value 0), and its first row is topic 2; the name passed
		// is the page's class name, not the topic's own class.
		tapFirstRow(community.findViewById(R.id.vPager));
		Intent topic = next();
		assertEquals(DiscussingDetailsActivity.class.getName() + " 2 全部", topic.getComponent().getClassName() + " "
				+ topic.getIntExtra("comment_id", 0) + " " + topic.getStringExtra("topic_cate_name"));

		// recreate rebuilds the activity, so the fragment is looked up again by tag: the old view
		// belongs to the destroyed activity.
		community = screen.recreate().get().getSupportFragmentManager().findFragmentByTag("社区").getView();
		settle(host);
		ViewPager pager = (ViewPager) community.findViewById(R.id.vPager); // each class's list comes back
		// Page 1 is 装修经验, value 1 in config_topic_class; false jumps there without animation.
		pager.setCurrentItem(1, false);
		settle(host);
		// The pager keeps neighbouring pages as children, so the page shown is the child whose
		// left edge equals the scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) tapFirstRow(pager.getChildAt(i));
		topic = next();
		// Topic 1 is the only topic in class 1, 装修经验.
		assertEquals("1 装修经验", topic.getIntExtra("comment_id", 0) + " " + topic.getStringExtra("topic_cate_name"));
	}

	@Test
	public void publishLeadsToLoginDiaryOfTheShowHomeWorkPickerOrDecorationFormAndTopicForm() throws Exception {
		// User 1 owns show home 10, user 2 is a type-1 user with work 20, and user 3 owns no
		// collection.
		host = new Host(data("users:[{user_id:1,email:'o@x',pwd:'pw',user_type:0},{user_id:2,email:'d@x',pwd:'pw',user_type:1},"
				+ "{user_id:3,email:'n@x',pwd:'pw',user_type:0}],collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'我家'},"
				+ "{col_id:20,col_type:'work',author_id:2,col_name:'海景房'}]"));
		View community = openCommunity();
		View publish = community.findViewById(R.id.publish_text);

		// Signed out, publish leads to LoginActivity.
		publish.performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		// User 1 owns show home 10, so publish opens a diary for that book.
		signIn("o@x", 0);
		publish.performClick();
		settle(host);
		Intent diary = next();
		assertEquals(PublishDialaryActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(10, diary.getIntExtra("book_id", 0));

		community.findViewById(R.id.discussion_text).performClick();
		publish.performClick();
		assertEquals(PublishDiscussActivity.class.getName(), next().getComponent().getClassName());

		// Logs out before the next sign-in so the earlier user's statics are cleared.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		signIn("n@x", 0);
		// User 3 has no show home, so publish from 装修吧 opens the decoration form with
		// author_user_type 0.
		community.findViewById(R.id.decoration_text).performClick();
		publish.performClick();
		settle(host);
		Intent form = next();
		assertEquals(MyDecratedFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(0, form.getIntExtra("author_user_type", -1));

		new UserData(RuntimeEnvironment.getApplication()).logout();
		signIn("d@x", 1);
		// For user type 1, publish opens a wheel of the user's works together with a 创建新作品 row.
		publish.performClick();
		settle(host);
		pickOnWheel("海景房");
		// Picking work 20 starts a page with book_id 20.
		assertEquals(20, next().getIntExtra("book_id", 0));
		publish.performClick();
		settle(host);
		pickOnWheel("创建新作品");
		form = next();
		assertEquals(MyDecratedFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("创建作品画册", form.getStringExtra("head_name"));
		assertEquals(1, form.getIntExtra("author_user_type", 0));
	}

	/** taps the first row of the first list under v (the pager's first page; row 1, after the pull-to-refresh header) */
	private static boolean tapFirstRow(View v) {
		// Row 1 with position and id 1 is clicked; returning true stops the depth-first search at
		// the first list found.
		if (v instanceof ListView) return ((ListView) v).performItemClick(((ListView) v).getChildAt(1), 1, 1);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tapFirstRow(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	/** the last activity started since the previous call */
	public static Intent next() {
		Intent last = null;
		// Drains the queue of started activities and keeps the last, so intents from earlier taps
		// cannot satisfy a later check.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = i;
		return last;
	}
}
