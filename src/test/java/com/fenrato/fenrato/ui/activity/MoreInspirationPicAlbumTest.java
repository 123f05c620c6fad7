/*
 * Opens the idea-book grid for author 1 and checks which collections it lists, then taps one to
 * check that the album detail screen is started with the right id. Of the four seeded collections,
 * col 3 belongs to author 2 and col 4 is a 'work', so two rows are expected.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.Store;

/** All the idea books of a user, opened from the user's page. */
@RunWith(RobolectricTestRunner.class)
public class MoreInspirationPicAlbumTest {
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void listsTheUsersIdeaBooksAndOpensOne() throws Exception {
		host = new Host(new Store(new JSONObject("{users:[{user_id:1,nick:'Ann'},{user_id:2,nick:'Lin'}],"
				+ "collections:[{col_id:1,col_type:'ideabook',author_id:1,col_name:'Kitchens'},{col_id:2,col_type:'ideabook',author_id:1,col_name:'Halls'},"
				+ "{col_id:3,col_type:'ideabook',author_id:2,col_name:'Not Mine'},{col_id:4,col_type:'work',author_id:1,col_name:'A Work'}],"
				+ "config:{config_city_list:{city_list:[]}}}")));
		MoreInspirationPicAlbumActivity more = Robolectric.buildActivity(MoreInspirationPicAlbumActivity.class,
				new Intent().putExtra("author_id", 1)).setup().get();
		host.pump();
		GridView grid = ((PullToRefreshGridView) more.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// "Halls" (col_id 2) comes before "Kitchens" (col_id 1), the reverse of id order, and each
		// cell adds its name plus a "0" line.
		assertEquals("Halls\n0\nKitchens\n0\n", Host.texts(grid));
		// Position 1 is the second cell, "Kitchens", whose col_id is 1; that is why the started
		// intent must carry col_id 1.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(AlbumColDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("col_id", 0));
	}
}
