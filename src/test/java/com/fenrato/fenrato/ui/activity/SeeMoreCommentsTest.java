/*
 * Checks that the see-all-reviews link on both WorkerSpaceActivity and UserHomeActivity starts
 * SeeMoreCommentsActivity for foreman 3. It also checks that this screen lists both of his reviews
 * with their star rows, project name and photos. The Store gives foreman 3 a verified collection
 * of four photos and two reviews, and only Mei's review is tied to that collection. The h3000dp
 * qualifier makes the screen tall enough for every list row to be laid out as a child at once.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A foreman's reviews: "查看全部评价" on his space and on his home page lists them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SeeMoreCommentsTest {
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void allReviewsListWithStarsProjectAndPhotos() throws Exception {
		host = new Host(data("users:[{user_id:1,nick:'Mei'},{user_id:3,nick:'Wang',user_type:2},{user_id:4,nick:'Jie'}],"
				+ "collections:[{col_id:9,col_type:'work_gz',author_id:3,col_name:'Tianhe Renovation',verified:1}],"
				+ "photos:[{photo_id:1,pic:'/files/a.png',col_id:9},{photo_id:2,pic:'/files/b.png',col_id:9},{photo_id:3,pic:'/files/c.png',col_id:9},"
				+ "{photo_id:4,pic:'/files/d.png',col_id:9}],col_items:[{id:1,col_id:9,photo_id:1},{id:2,col_id:9,photo_id:2},"
				+ "{id:3,col_id:9,photo_id:3},{id:4,col_id:9,photo_id:4}],"
				+ "reviews:[{id:1,pro_id:3,user_id:1,col_id:9,rating1:5,rating2:4,rating3:4,rating4:4,content:'Very careful'},"
				+ "{id:2,pro_id:3,user_id:4,rating1:3,rating2:3,rating3:2,rating4:3,content:'On time'}]"));
		WorkerSpaceActivity space = Robolectric.buildActivity(WorkerSpaceActivity.class, new Intent().putExtra("author_id", 3)).setup().get();
		// Lets the space page's requests be answered before the link is tapped.
		host.pump();
		space.findViewById(R.id.see_all_comment_text).performClick();
		// The started intent is kept and reused below to build the review list itself.
		Intent more = shadowOf(space).getNextStartedActivity();
		assertEquals(SeeMoreCommentsActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(3, more.getIntExtra("author_id", 0));

		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("author_id", 3)).setup().get();
		host.pump();
		home.findViewById(R.id.see_all_comment_text).performClick();
		// The home page must pass the same author_id of 3.
		assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("author_id", 0));

		SeeMoreCommentsActivity a = Robolectric.buildActivity(SeeMoreCommentsActivity.class, more).setup().get();
		host.pump();
		ListView list = (ListView) a.findViewById(R.id.listview);
		String shown = Host.texts(a.getWindow().getDecorView());
		// Jie's review (id 2) is listed before Mei's (id 1); Jie's has no collection, so nothing
		// follows 来自项目, while Mei's shows the collection name Tianhe Renovation.
		assertTrue(shown, shown.startsWith("2条评价\nJie\nOn time\n来自项目  \n") && shown.contains("Mei\nVery careful\n来自项目  Tianhe Renovation\n4\n"));
		View mei = list.getChildAt(1);
		// Mei's rating1 of 5 gives five children in its star group, and Jie's rating3 of 2 in row
		// 0 gives two.
		assertEquals(5, ((ViewGroup) mei.findViewById(R.id.rating1_group)).getChildCount());
		assertEquals(2, ((ViewGroup) list.getChildAt(0).findViewById(R.id.rating3_group)).getChildCount());
		GridView photos = (GridView) mei.findViewById(R.id.mygrid_view);
		// The collection holds four photos, but the grid's adapter offers 3.
		assertEquals(3, photos.getAdapter().getCount());
		// Tapping the third photo must open the album of the review's collection, col 9.
		photos.performItemClick(photos.getChildAt(2), 2, 2);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumColDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(9, album.getIntExtra("col_id", 0));
	}
}
