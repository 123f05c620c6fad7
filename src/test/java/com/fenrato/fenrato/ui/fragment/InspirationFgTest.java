/*
 * Exercises the inspiration tab in one long test: signed in as Lin, it opens MainTabActivity on
 * tab 1, checks the pictures grid and the albums list, picks a tag from the head popup to filter
 * both, then toggles a like from the grid and from PictureWallDetailActivity and checks the
 * store's likes table after each change. The h3000dp qualifier gives a tall screen, so the grid
 * and list lay out their items as children, which the child-count checks rely on.
 */
package com.fenrato.fenrato.ui.fragment;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.PictureWallDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.content.Intent;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apistub.Store;

/** The inspiration tab: the pictures grid and the albums list, filtered by a tag from the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class InspirationFgTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void picturesAndAlbumsAreListedAndFilteredByAPickedTag() throws Exception {
		
		// Photos 1 and 3 are tagged 客厅; Lin likes photo 1; album 1 holds photos 1 and 3, album 2
		// holds photo 2.
		Store store = new Store(new JSONObject("{users:[{user_id:2,nick:'Lin',email:'lin@x.c',pwd:'pw'}],likes:[{id:1,user_id:2,item_type:'photo',item_id:1}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',tags:['客厅']},{photo_id:2,pic:'/files/p2.png',tags:['卧室']},{photo_id:3,pic:'/files/p3.png',tags:['客厅']}],"
				+ "collections:[{col_id:1,col_type:'ideabook',author_id:2,col_name:'Living Ideas'},{col_id:2,col_type:'ideabook',author_id:2,col_name:'Bed Ideas'}],"
				+ "col_items:[{id:1,col_id:1,photo_id:1},{id:2,col_id:1,photo_id:3},{id:3,col_id:2,photo_id:2}],"
				+ "tag_classes:[{class:'空间',tags:[{value:'客厅',pic:'/files/t1.png',query:'客厅'},{value:'卧室',pic:'/files/t2.png',query:'卧室'}]}],"
				+ "config:{config_city_list:{city_list:[]}}}"));
		host = new Host(store);
		signIn("lin@x.c", 0);
		// tabIndex 1 opens the inspiration tab on start.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabIndex", 1)).setup();
		MainTabActivity main = tabs.get();
		host.pump();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		ListView albums = ((PullToRefreshListView) main.findViewById(R.id.pull_listview)).getRefreshableView();
		// All three photos are laid out.
		assertEquals(3, grid.getChildCount());
		// Bed Ideas comes before Living Ideas, each followed by its owner's nick.
		assertTrue(Host.texts(albums), Host.texts(albums).contains("Bed Ideas\nLin\n0\nLiving Ideas"));
		assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.like_img1)).isChecked()); // photo 1, liked by Lin
		store.remove("likes", store.find("likes", "id", 1)); // and unliked elsewhere before the reload below

		FragmentTabHost bar = (FragmentTabHost) main.findViewById(android.R.id.tabhost); // away and back first
		bar.getTabWidget().getChildAt(0).findViewById(R.id.imageview).performClick();
		host.pump();
		bar.getTabWidget().getChildAt(1).findViewById(R.id.imageview).performClick();
		host.pump();
		main.findViewById(R.id.head_ll).performClick();
		host.pump();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup lists 热门, then each tag class with its tags.
		assertEquals("热门\n空间\n客厅\n卧室\n", Host.texts(picker));
		ListView tags = (ListView) picker.findViewById(R.id.listview2);
		// Row 0 of listview2 is 客厅, as the head text below confirms.
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		host.pump(); // the pull-to-refresh scroll takes this one; the reload runs in the next
		host.pump();
		assertEquals("客厅", ((TextView) main.findViewById(R.id.head_text)).getText().toString());
		// Only photos 1 and 3 carry 客厅; grid child 1 is photo 1, as the detail intent below shows.
		assertEquals(2, grid.getChildCount());
		CheckBox like = (CheckBox) grid.getChildAt(1).findViewById(R.id.like_img1);
		assertFalse(like.isChecked());
		like.performClick(); // liked, then unliked here
		host.pump();
		like.performClick();
		host.pump();
		// Two clicks leave no like in the store.
		assertEquals(0, store.list("likes").size());
		// Only the album holding a 客厅 photo is listed.
		assertTrue(Host.texts(albums), Host.texts(albums).contains("Living Ideas") && !Host.texts(albums).contains("Bed Ideas"));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureWallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("photo_id", 0));
		// The picked tag is passed on to the detail page.
		assertEquals("客厅", detail.getStringExtra("tags"));
		PictureWallDetailActivity page = Robolectric.buildActivity(PictureWallDetailActivity.class, detail).setup().get();
		// img1 is not selected because photo 1 has no like at this point.
		assertFalse(page.findViewById(R.id.img1).isSelected());

		like.performClick(); // liked in the grid, unliked on its page, then back to the grid
		host.pump();
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		page = Robolectric.buildActivity(PictureWallDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Clicking img1 on the page removes the like the grid added.
		page.findViewById(R.id.img1).performClick();
		host.pump();
		assertEquals(0, store.list("likes").size());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back closes the page; the main screen is paused and resumed so the grid is refreshed.
		tabs.pause().resume();
		host.pump();
		// The checkbox is looked up again because the grid rebinds its rows after the resume.
		like = (CheckBox) grid.getChildAt(1).findViewById(R.id.like_img1);
		assertFalse(like.isChecked());
		like.performClick();
		host.pump();
		// One like again, so the grid's checkbox followed the page's change.
		assertEquals(1, store.list("likes").size());
	}
}
