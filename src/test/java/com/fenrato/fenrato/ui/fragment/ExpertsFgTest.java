/*
 * Checks the experts tab of MainTabActivity: the designer and foreman lists with their works, the
 * city or zone filter picked through CityActivity, a broadcast link that switches the city, and
 * the lists after the activity is recreated. start builds a Host over a store with two provinces,
 * designers in cities 4401 and 3101, foremen in zones 1 and 2 and one review, then opens the main
 * screen and taps tab 3, so every test begins on that tab with root as the window's decor view.
 * Requests are answered from the store unless a test sets its own handler with host.server.on.
 */
package com.fenrato.fenrato.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.CityActivity;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.adapter.BrowseDesignersWorkAdapter;
import com.fenrato.fenrato.ui.adapter.FindDesignersAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistub.Store;

/** The experts tab: designers and foremen ("找…" lists and works), and the city that filters them. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsFgTest {
	private Host host;
	private ActivityController<MainTabActivity> screen;
	private MainTabActivity main;
	private View root;

	@Before
	public void start() throws Exception {
		// Collections 1 (city 4401) and 2 (city 3101) are designer works; collection 3, of type
		// work_gz, belongs to foreman 3, the one review 1 rates.
		host = new Host(new Store(new JSONObject("{config:{config_city_list:{city_list:["
				+ "{name:'广东',value:44,city_list:[{name:'广州',value:4401}]},{name:'上海',value:31,city_list:[{name:'上海',value:3101}]}]}},"
				+ "users:[{user_id:1,nick:'小美',user_type:0},{user_id:2,nick:'林设计',user_type:1,city_id:4401},"
				+ "{user_id:5,nick:'沪设计',user_type:1,city_id:3101},{user_id:3,nick:'王工长',user_type:2,city_id:4401,zone_id:1},"
				+ "{user_id:6,nick:'越工长',user_type:2,city_id:4401,zone_id:2}],zones:[{id:1,name:'天河区'},{id:2,name:'越秀区'}],"
				+ "collections:[{col_id:1,col_type:'work',author_id:2,col_name:'北欧三居',city_id:4401,verified:1},"
				+ "{col_id:2,col_type:'work',author_id:5,col_name:'海派两居',city_id:3101,verified:1},"
				+ "{col_id:3,col_type:'work_gz',author_id:3,col_name:'天河翻新',city_id:4401,verified:1}],"
				+ "reviews:[{id:1,pro_id:3,user_id:1,rating1:5,rating2:4,rating3:4,rating4:4}]}")));
		main = (screen = Robolectric.buildActivity(MainTabActivity.class).setup()).get();
		settle();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Tabs are switched by clicking the imageview inside child 3 of the tab widget.
		tabs.getTabWidget().getChildAt(3).findViewById(R.id.imageview).performClick();
		settle();
		root = main.getWindow().getDecorView();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** pumps, and lets the pager's and pull-to-refresh's frame callbacks run */
	private void settle() {
		host.pump();
		// Two seconds of main-looper time lets delayed frame callbacks run between the two pumps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.pump();
	}

	/** picks the row at pos in the CityActivity that the "choose city" button starts */
	private Intent pickCity(int pos, String name) {
		root.findViewById(R.id.choose_city).performClick();
		Intent city = shadowOf(main).getNextStartedActivity();
		// The started intent is fed to a new CityActivity so its extras reach the picker; the same
		// intent is returned so callers can check those extras.
		CityActivity ca = Robolectric.buildActivity(CityActivity.class, city).setup().get();
		settle();
		ListView lv = (ListView) ca.findViewById(R.id.list_view);
		// The row is built from the adapter rather than taken from the list, so any position can
		// be used.
		View row = lv.getAdapter().getView(pos, null, lv);
		assertTrue(Host.texts(row).contains(name));
		lv.performItemClick(row, pos, pos);
		settle();
		assertTrue(ca.isFinishing());
		return city;
	}

	/** the shown list under v whose adapter is of class c */
	private static ListView findList(View v, Class<?> c) {
		// Only shown lists count, so the hidden list of the other expert type is skipped; a header
		// wrapper is unwrapped before the adapter class is tested.
		if (v instanceof ListView && v.isShown()) {
			ListAdapter a = ((ListView) v).getAdapter();
			if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			if (c.isInstance(a)) return (ListView) v;
		}
		// Depth-first over the children; the first match is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i), c);
			if (l != null) return l;
		}
		return null;
	}

	@Test
	public void designersAndWorksListAndThePickedCityFiltersThem() {
		String all = Host.texts(root);
		assertTrue(all, all.contains("找设计师") && all.contains("林设计") && all.contains("沪设计"));
		assertTrue(all, all.contains("北欧三居") && all.contains("海派两居"));

		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost); // away and back first
		tabs.getTabWidget().getChildAt(0).findViewById(R.id.imageview).performClick();
		settle();
		tabs.getTabWidget().getChildAt(3).findViewById(R.id.imageview).performClick();
		settle();
		// pickCity asserts that row 3 reads 上海 before tapping it; the header text then starts with
		// that name.
		pickCity(3, "上海");
		String shown = Host.texts(root);
		// Only designer 5 and work 2, both in city 3101, remain.
		assertTrue(shown, shown.startsWith("上海\n") && shown.contains("沪设计") && shown.contains("海派两居"));
		assertFalse(shown, shown.contains("林设计") || shown.contains("北欧三居"));

		ListView list = findList(root, FindDesignersAdapter.class);
		// Row 1 follows the list header; it is designer 5, who opens UserHomeActivity with
		// author_id 5.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(5, home.getIntExtra("author_id", 0));
		list = findList(root, BrowseDesignersWorkAdapter.class);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent work = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumColDetailActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(2, work.getIntExtra("col_id", 0));
	}

	@Test
	public void aLinkToACityReloadsTheDesignersAndWorksForIt() throws Exception {
		final List<String> asked = new ArrayList<String>();
		// Each handler records the filter its request carries and answers with an empty list: the
		// designers request sends the city in zone, the works request in city_id.
		host.server.on("advanced_pro_list", r -> {
			asked.add("designers " + r.params.get("zone"));
			return new JSONObject("{data:{advanced_pro_list:{list:[]}}}");
		});
		host.server.on("work_list", r -> {
			asked.add("works " + r.params.get("city_id"));
			return new JSONObject("{data:{work_list:{collections:[]}}}");
		});
		// The city name in the link path is percent-encoded; afterwards the header reads 上海 and
		// both lists are asked for it.
		main.sendBroadcast(new Intent("com.fenrato.fenrato.main.tab.change.action").putExtra("bannaer_forward_parms_key", "pros/%E4%B8%8A%E6%B5%B7"));
		settle();
		// Set back to false because GlobalFlag statics outlive the test.
		GlobalFlag.from_maintab_of_designer = false;
		assertTrue(Host.texts(root).startsWith("上海\n"));
		// Sorted because the two requests can come back in either order.
		Collections.sort(asked);
		assertEquals(Arrays.asList("designers 上海", "works 上海"), asked);
	}

	@Test
	public void theListsComeBackWhenTheSystemRecreatesTheScreen() {
		// Foremen are chosen before recreating, so the check covers the chosen expert type as well
		// as the lists.
		root.findViewById(R.id.worker_text).performClick();
		settle();
		main = screen.recreate().get();
		settle();
		root = main.getWindow().getDecorView();
		String all = Host.texts(root);
		// Foreman 3 and his work_gz album are shown; the designer work 北欧三居 is not.
		assertTrue(all, all.contains("王工长") && all.contains("天河翻新") && !all.contains("北欧三居"));
	}

	@Test
	public void foremenShowTheirRatingsAndAPickedZoneFiltersThem() {
		root.findViewById(R.id.worker_text).performClick();
		settle();
		String all = Host.texts(root);
		assertTrue(all, all.contains("找工长") && all.contains("王工长") && all.contains("越工长") && all.contains("天河翻新"));
		assertTrue(all, all.contains("4.3\n1条评论"));
		// average 4.25 is shown as 4.3 and drawn as the server's 4.5 stars: four full and a half
		ViewGroup stars = (ViewGroup) findList(root, FindDesignersAdapter.class).getChildAt(1).findViewById(R.id.rating_img_group);
		int lit = 0;
		for (int i = 0; i < stars.getChildCount(); i++)
			if (stars.getChildAt(i).findViewById(R.id.rating_img2).getVisibility() == View.VISIBLE) lit++;
		assertEquals(5, lit);

		// For foremen the picker lists zones: row 2 is 天河区, and the intent carries
		// author_user_type 2.
		Intent city = pickCity(2, "天河区");
		assertEquals(2, city.getIntExtra("author_user_type", -1));
		String shown = Host.texts(root);
		assertTrue(shown, shown.startsWith("天河区\n") && shown.contains("王工长"));
		// 越工长 is in zone 2, so the zone filter hides him.
		assertFalse(shown, shown.contains("越工长"));
	}
}
