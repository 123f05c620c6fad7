/*
 * Seeds config lists, four users, their collections, follows, a like and one review, then opens
 * each kind of user space and checks its text, its click-through intents and its writes to the
 * store. open builds an activity and pumps the host. click and clickItem return the next started
 * intent, which a test can pass back to open to follow a path across screens. signIn is called
 * only by tests that need a session, and stop logs out after every test.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import apistub.Store;

/** Users' spaces: home pages, follows, fans and following lists, liked albums, ratings, all-info popups, "find me". */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {
	private Host host;
	private Store store;

	@Before
	public void start() throws Exception {
		// Users 4 and 2 follow each other, so user 2 has one fan and follows one user. User 2's
		// like on collection 10 makes one liked album. The single review of user 3 by user 1 has
		// ratings 5, 4, 4 and 4.
		store = new Store(new JSONObject("{config:{config_city_list:{city_list:[{name:'广东',value:44,city_list:[{name:'广州',value:4401}]}]},"
				+ "config_pro_services:{service_list:[{id:1,name:'全案设计'}]},config_styles:{style_list:[{value:1,name:'北欧'}]},"
				+ "config_topic_class:{class_list:[]}},"
				+ "users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',user_type:0,city_id:4401,mobile_auth:1},"
				+ "{user_id:2,nick:'林设计',user_type:1,city_id:4401,pro_price_min:100,pro_price_max:300,pro_services:[1],pro_styles:[1],"
				+ "pro_slogan:'把阳光请进家',bio:'十年经验'},{user_id:3,nick:'王工长',user_type:2,city_id:4401,native_place:'湖南',exp_years:15},"
				+ "{user_id:4,nick:'阿杰',user_type:0}],"
				+ "collections:[{col_id:1,col_type:'work',author_id:2,col_name:'北欧三居',verified:1,work_design_price:200},"
				+ "{col_id:7,col_type:'ideabook',author_id:2,col_name:'客厅灵感'},{col_id:8,col_type:'ideabook',author_id:2,col_name:'厨房灵感'},"
				+ "{col_id:9,col_type:'work_gz',author_id:3,col_name:'天河翻新',verified:1},{col_id:10,col_type:'showhome',author_id:1,col_name:'我家的新房'}],"
				+ "topics:[{topic_id:1,author_id:2,title:'小户型收纳',class_id:1}],follows:[{user_id:4,follow_id:2},{user_id:2,follow_id:4}],"
				+ "likes:[{id:1,user_id:2,item_type:'col',item_id:10}],"
				+ "reviews:[{id:1,pro_id:3,user_id:1,col_id:10,rating1:5,rating2:4,rating3:4,rating4:4,content:'很用心'}]}"));
		host = new Host(store);
	}

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/** signs in as 小美 the way LoginActivity stores the session */
	private void signIn() throws Exception {
		// Stores the login result as the app keeps a session, with "ticket" as user_token;
		// setUserData loads it so screens built afterwards see user 1.
		JSONObject u = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw").getJSONObject("data")
				.getJSONObject("user_signin_email");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("user_id", u.optString("id"));
		m.put("user_token", u.optString("ticket"));
		m.put("mobile_auth", u.optString("mobile_auth"));
		new UserDataService(RuntimeEnvironment.getApplication()).saveData(m);
		new UserData(RuntimeEnvironment.getApplication()).setUserData();
	}

	/**
	 * Builds and sets up the activity, then pumps so its loads finish before the caller reads it.
	 */
	private <T extends Activity> T open(Class<T> c, Intent in) {
		T a = Robolectric.buildActivity(c, in).setup().get();
		host.pump();
		return a;
	}

	private <T extends Activity> T open(Class<T> c, int authorId) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("author_id", authorId));
	}

	private static String texts(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	/** clicks v and returns the activity it starts */
	private static Intent click(Activity a, View v) {
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent clickItem(Activity a, AbsListView list, int pos) {
		// getView with a null convert view builds a fresh row, so a position can be clicked even
		// when no row is laid out for it; the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String popup() {
		// Reads the text of the most recent popup window shown through the application.
		return Host.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	/** visible second images of a star row: full or half stars */
	private static int stars(ViewGroup row) {
		int n = 0;
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i).findViewById(R.id.rating_img2).getVisibility() == View.VISIBLE) n++;
		return n;
	}

	@Test
	public void designerHomePageShowsInfoWorksIdeaBooksTopicsAndAllInfo() {
		UserHomeActivity a = open(UserHomeActivity.class, 2);
		String t = texts(a);
		// The page starts with the name, the user type and the city from city_id 4401; "100~300"
		// comes from pro_price_min and pro_price_max.
		assertTrue(t, t.startsWith("林设计\n设计师\n广州\n") && t.contains("100~300\n全案设计"));
		assertTrue(t, t.contains("已验证作品  1\n200元/平米") && t.contains("北欧三居"));
		// Idea books 8 and 7 are listed with 8 first, so position 1 in the grid below is book 7.
		assertTrue(t, t.contains("讨论  1") && t.contains("小户型收纳") && t.contains("灵感画册 2\n更多\n厨房灵感\n0\n客厅灵感"));
		assertTrue(t, t.contains("粉丝（1）\n关注（1）\n赞过的画册（1）"));

		// Tapping the second idea book passes col_id 7.
		assertEquals(7, clickItem(a, (AbsListView) a.findViewById(R.id.mygrid_view), 1).getIntExtra("col_id", 0));
		assertEquals(1, click(a, ((ViewGroup) a.findViewById(R.id.userwork_viewgroup)).getChildAt(0)).getIntExtra("col_id", 0));
		a.findViewById(R.id.see_all_info).performClick();
		String info = popup();
		assertTrue(info, info.contains("关于林设计") && info.contains("收费标准（元/平米）\n100~300") && info.contains("北欧") && info.contains("把阳光请进家"));
	}

	@Test
	public void followFromASpaceNeedsSignInThenTogglesTheButtonAndTheStore() throws Exception {
		UserHomeActivity a = open(UserHomeActivity.class, 2);
		// Before sign-in, the follow button opens LoginActivity and changes nothing.
		assertEquals(LoginActivity.class.getName(), click(a, a.findViewById(R.id.designer_add_concern)).getComponent().getClassName());

		signIn();
		// The first screen was built signed out, so a new one is opened after signIn to read the
		// follow state as user 1.
		a = open(UserHomeActivity.class, 2);
		View follow = a.findViewById(R.id.designer_add_concern);
		assertFalse(follow.isSelected());
		follow.performClick();
		host.pump();
		assertTrue(follow.isSelected());
		assertEquals(2, store.where("follows", "user_id", 1).get(0).optInt("follow_id"));
		// A freshly opened space reads the follow from the store and shows the button selected.
		assertTrue(open(UserHomeActivity.class, 2).findViewById(R.id.designer_add_concern).isSelected());
		follow.performClick();
		host.pump();
		assertFalse(follow.isSelected());
		assertTrue(store.where("follows", "user_id", 1).isEmpty());
	}

	@Test
	public void fansAndFollowingListsShowUsersAndTheirFollowButton() throws Exception {
		signIn();
		// User 1 now follows user 4, who is user 2's only fan, so that fan's button starts
		// selected.
		store.table("follows").put(new JSONObject("{user_id:1,follow_id:4}"));
		UserHomeActivity home = open(UserHomeActivity.class, 2);
		UserFansActivity fans = open(UserFansActivity.class, click(home, home.findViewById(R.id.fans_ll)));
		assertTrue(texts(fans), texts(fans).startsWith("粉丝（1）\n阿杰"));
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.pull_listview)).getRefreshableView();
		// List child 0 is a header, so the first user row is child 1; the wrapped adapter below
		// indexes that same row as 0.
		View button = list.getChildAt(1).findViewById(R.id.add_concerned_img);
		assertTrue(button.isSelected());
		button.performClick();
		host.pump();
		assertFalse(button.isSelected());
		assertTrue(store.where("follows", "user_id", 1).isEmpty());
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Rebinding the row view through the adapter checks that the adapter's data, not only the
		// tapped view, holds the new state.
		assertFalse(rows.getView(0, list.getChildAt(1), list).findViewById(R.id.add_concerned_img).isSelected()); // scrolled back
		button.performClick();
		host.pump();
		assertTrue(rows.getView(0, list.getChildAt(1), list).findViewById(R.id.add_concerned_img).isSelected());

		UserFollowingActivity following = open(UserFollowingActivity.class, click(home, home.findViewById(R.id.concern_ll)));
		assertTrue(texts(following), texts(following).startsWith("关注（1）\n阿杰"));
	}

	@Test
	public void likedAlbumsListTheUsersLikedCollections() {
		UserHomeActivity home = open(UserHomeActivity.class, 2);
		// The liked-albums list for user 2 holds collection 10 from the seeded like.
		UserLikePicAlbumActivity liked = open(UserLikePicAlbumActivity.class, click(home, home.findViewById(R.id.dian_zan_ll)));
		assertTrue(texts(liked), texts(liked).startsWith("赞过的画册（1）\n我家的新房"));
		assertEquals(10, clickItem(liked, ((PullToRefreshGridView) liked.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 0)
				.getIntExtra("col_id", 0));
	}

	@Test
	public void foremanHomePageShowsRatingsTheFirstReviewAndAllInfo() {
		UserHomeActivity a = open(UserHomeActivity.class, 3);
		String t = texts(a);
		// 4.3 is the mean of 5, 4, 4 and 4, which is 4.25, shown to one decimal.
		assertTrue(t, t.startsWith("王工长\n工长\n广州\n4.3\n1\n个施工项目") && t.contains("湖南\n15年"));
		assertTrue(t, t.contains("1条评价\n查看全部评价\n小美\n很用心"));
		// 4.25 on average: 4.5 stars, four full and a half
		assertEquals(5, stars((ViewGroup) a.findViewById(R.id.rating_group)));
		// The first rating's own row also has five star views.
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.rating1_group)).getChildCount());
		a.findViewById(R.id.see_all_info).performClick();
		assertTrue(popup(), popup().contains("关于王工长") && popup().contains("湖南") && popup().contains("15年"));
	}

	@Test
	public void designerSpaceShowsInfoAndWorksAndOpensAPrivateLetter() throws Exception {
		DesignerSpaceActivity a = open(DesignerSpaceActivity.class, 2);
		String t = texts(a);
		// The name appears twice at the top, then the works count of 1 for user 2's single work.
		assertTrue(t, t.startsWith("林设计\n林设计\n作品 \n1\n") && t.contains("100~300\n全案设计") && t.contains("北欧三居"));
		assertTrue(t, t.contains("灵感画册 2") && t.contains("粉丝（1）"));
		a.findViewById(R.id.see_all_info).performClick();
		assertTrue(popup(), popup().contains("关于林设计") && popup().contains("把阳光请进家"));
		// Signed out, the private letter button opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), click(a, a.findViewById(R.id.designer_private)).getComponent().getClassName());

		signIn();
		// After signIn the same screen is clicked again and pumped before the started intent is
		// read.
		a.findViewById(R.id.designer_private).performClick();
		host.pump();
		Intent letter = shadowOf(a).getNextStartedActivity();
		assertEquals(MyPrivateConversationActivity.class.getName(), letter.getComponent().getClassName());
		// The conversation is with user 2, the space's owner.
		assertEquals(2, letter.getIntExtra("rel_user_id", 0));
	}

	@Test
	public void workerSpaceShowsInfoReviewsAndProjects() {
		WorkerSpaceActivity a = open(WorkerSpaceActivity.class, 3);
		String t = texts(a);
		assertTrue(t, t.startsWith("王工长\n工长\n4.3\n1\n个施工项目") && t.contains("湖南\n15年") && t.contains("小美\n很用心"));
		assertTrue(t, t.contains("已验证项目  1") && t.contains("天河翻新"));
		// 4.5 stars: four full and a half
		ViewGroup stars = (ViewGroup) a.findViewById(R.id.rating_group);
		assertEquals(5, stars.getChildCount());
		// The fifth star, at index 4, is the half star of 4.25, so its second image is visible.
		assertEquals(View.VISIBLE, stars.getChildAt(4).findViewById(R.id.rating_img2).getVisibility());
		// The first project row is collection 9, user 3's verified work_gz collection.
		assertEquals(9, click(a, ((ViewGroup) a.findViewById(R.id.userwork_viewgroup)).getChildAt(0)).getIntExtra("col_id", 0));
		a.findViewById(R.id.see_all_info).performClick();
		assertTrue(popup(), popup().contains("关于王工长") && popup().contains("15年"));
	}

	@Test
	public void houseownerSpaceShowsTheHomeShowAndOpensIt() {
		HouseownerSpaceActivity a = open(HouseownerSpaceActivity.class, 1);
		String t = texts(a);
		assertTrue(t, t.contains("小美\n广州") && t.contains("我家的新房"));
		// Collection 10 is user 1's showhome, opened from the house owner's space.
		assertEquals(10, click(a, a.findViewById(R.id.houseowner_showhome)).getIntExtra("col_id", 0));
	}

	@Test
	public void findMeToDesignLeadsThroughTheDemandToTheContactPageWithTheTicket() throws Exception {
		signIn();
		UserHomeActivity home = open(UserHomeActivity.class, 2);
		home.findViewById(R.id.find_me_to_design).performClick();
		host.pump();
		Intent demand = shadowOf(home).getNextStartedActivity();
		assertEquals(MyDecratedDemandActivity.class.getName(), demand.getComponent().getClassName());
		assertEquals(2, demand.getIntExtra("author_id", 0));

		MyDecratedDemandActivity d = open(MyDecratedDemandActivity.class, demand);
		// The demand screen's right-side action leads to the web contact page.
		d.findViewById(R.id.rightText).performClick();
		host.pump();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		WebviewActivity w = open(WebviewActivity.class, web);
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		// This local Uri named host hides the Host field; only the host parts of the two URLs are
		// compared, so the page may load from any path on the configured web host.
		Uri u = Uri.parse(url), host = Uri.parse(NetUrl.getWebViewHost());
		assertEquals(url, host.getHost(), u.getHost());
		assertEquals("/m_app_pro_contact_info.php", u.getPath());
		// The pro_id query parameter names user 2, whose space started the request.
		assertEquals("2", u.getQueryParameter("pro_id"));
		// The page must get the session as a "ticket" cookie holding the token signIn stored.
		assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("ticket=" + UserData.userToken));
	}
}
