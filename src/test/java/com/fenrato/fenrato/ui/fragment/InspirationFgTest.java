package com.fenrato.fenrato.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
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
import org.robolectric.annotation.Config;

import apistub.Store;

/** The inspiration tab: the pictures grid and the albums list, filtered by a tag from the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class InspirationFgTest {
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void picturesAndAlbumsAreListedAndFilteredByAPickedTag() throws Exception {
		
		host = new Host(new Store(new JSONObject("{users:[{user_id:2,nick:'Lin'}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',tags:['客厅']},{photo_id:2,pic:'/files/p2.png',tags:['卧室']},{photo_id:3,pic:'/files/p3.png',tags:['客厅']}],"
				+ "collections:[{col_id:1,col_type:'ideabook',author_id:2,col_name:'Living Ideas'},{col_id:2,col_type:'ideabook',author_id:2,col_name:'Bed Ideas'}],"
				+ "col_items:[{id:1,col_id:1,photo_id:1},{id:2,col_id:1,photo_id:3},{id:3,col_id:2,photo_id:2}],"
				+ "tag_classes:[{class:'空间',tags:[{value:'客厅',pic:'/files/t1.png',query:'客厅'},{value:'卧室',pic:'/files/t2.png',query:'卧室'}]}],"
				+ "config:{config_city_list:{city_list:[]}}}")));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabIndex", 1)).setup().get();
		host.pump();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		ListView albums = ((PullToRefreshListView) main.findViewById(R.id.pull_listview)).getRefreshableView();
		assertEquals(3, grid.getChildCount());
		assertTrue(Host.texts(albums), Host.texts(albums).contains("Bed Ideas\nLin\n0\nLiving Ideas"));

		main.findViewById(R.id.head_ll).performClick();
		host.pump();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("热门\n空间\n客厅\n卧室\n", Host.texts(picker));
		ListView tags = (ListView) picker.findViewById(R.id.listview2);
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		host.pump(); // the pull-to-refresh scroll takes this one; the reload runs in the next
		host.pump();
		assertEquals("客厅", ((TextView) main.findViewById(R.id.head_text)).getText().toString());
		assertEquals(2, grid.getChildCount());
		assertTrue(Host.texts(albums), Host.texts(albums).contains("Living Ideas") && !Host.texts(albums).contains("Bed Ideas"));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureWallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("photo_id", 0));
		assertEquals("客厅", detail.getStringExtra("tags"));
	}
}
