/*
 * Checks four pages under "我" against one seeded Store: messages, my comments, activity of
 * followed users, and the QR code page. Before each test, start() seeds user 1 with a message from
 * user 2, a comment on user 2's work 7, a follow of user 2 and a one-city config. It then logs in
 * as user 1 through LoginJsonService. open() builds any BaseActivity subclass and pumps the host
 * before the caller reads views. rows() renders every adapter position as text.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** The "我" pages: my messages, my comments (opening the commented item), my follows' activity, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	private Host host;
	private Store store;

	@Before
	public void start() throws Exception {
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',city_id:4401},{user_id:2,nick:'林设计',user_type:1}],"
				+ "messages:[{id:1,user_id:1,rel_user_id:2,rel_user_nick:'林设计',ex_act:[['text','评论了你的日记'],['item',{title:'恭喜入住'}]],"
				+ "create_time:'2016-05-12 10:00:00',read:0}],"
				+ "collections:[{col_id:7,col_type:'work',author_id:2,col_name:'北欧三居',create_time:'2016-05-01 10:00:00'}],"
				+ "comments:[{comment_id:1,item_type:2,item_id:7,author_id:1,content:'配色好舒服',create_time:'2016-05-10 10:00:00'}],"
				+ "follows:[{user_id:1,follow_id:2}],config:{config_city_list:{city_list:[{name:'广东',value:44,city_list:[{name:'广州',value:4401}]}]}}}"));
		host = new Host(store);
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = "1";
	}

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * Generic over BaseActivity so each test gets its own activity type back, with its listview
	 * field reachable.
	 */
	private <T extends BaseActivity> T open(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		host.pump();
		return a;
	}

	/**
	 * Calls getView with a null convertView for every adapter position, so rows that would be off
	 * screen are included as well.
	 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) sb.append(Host.texts(ad.getView(i, null, lv)));
		return sb.toString();
	}

	@Test
	public void messagesListTheirRowsAndMarkThemRead() throws Exception {
		String shown = rows(open(MyMessagesActivity.class).listview);
		assertTrue(shown, shown.contains("林设计") && shown.contains("评论了你的日记") && shown.contains("恭喜入住"));
		// The seeded message had read:0, so 1 here shows that opening the list marked it as read.
		assertEquals(1, store.list("messages").get(0).optInt("read"));
	}

	@Test
	public void myCommentsListAndOpenTheCommentedAlbum() throws Exception {
		MyCommentActivity a = open(MyCommentActivity.class);
		String shown = rows(a.listview);
		assertTrue(shown, shown.contains("配色好舒服") && shown.contains("画册 · 北欧三居"));
		// Position 1 is clicked with a null view; the started intent must carry col_id 7, which is
		// the comment's item_id.
		a.listview.performItemClick(null, 1, 0);
		Intent next = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(AlbumColDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getExtras().getInt("col_id"));
	}

	@Test
	public void concernedShowsWhatFollowedUsersDid() throws Exception {
		String shown = rows(open(MyConcernedActivity.class).listview);
		// User 1 follows user 2, and user 2 authored work 7, so the feed names 林设计, the action and
		// the work's title in 《》.
		assertTrue(shown, shown.contains("林设计") && shown.contains("发布了作品") && shown.contains("《北欧三居》"));
	}

	@Test
	public void qrcodePageShowsNickAndPlace() throws Exception {
		MyQrcodeActivity a = open(MyQrcodeActivity.class);
		assertEquals(android.view.View.VISIBLE, a.findViewById(com.fenrato.fenrato.R.id.body).getVisibility());
		String shown = Host.texts(a.findViewById(com.fenrato.fenrato.R.id.body));
		// The user's city_id 4401 is shown as "广东 广州" through the province and city names in
		// config_city_list.
		assertTrue(shown, shown.contains("小美") && shown.contains("广东 广州"));
	}
}
