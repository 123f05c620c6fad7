/*
 * Drives the browse tab of MainTabActivity and then FeaturedSubjectActivity against a Store with
 * two albums by Lin, one banner, two featured items (an album and a subject) and two subjects. The
 * test checks the featured list's text and banner pager, and that tapping the album row and the
 * subject row start the matching screens. It then signs in as Bo, who has liked Tiny Loft, and
 * checks the subject's album list, two taps on the like button, the album's start intent, and the
 * other layout of a subject opened with col_id 6.
 */
package com.fenrato.fenrato.ui.fragment;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.FeaturedSubjectActivity;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apistub.Store;

/** The browse tab: featured banners and items, and a featured subject with its albums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BrowseFgTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void browseListsFeaturedItemsAndASubjectListsItsAlbums() throws Exception {
		// Bo's like of collection 2 is why Tiny Loft's img3 starts out selected; subject 5 lists
		// only collection 2.
		host = new Host(new Store(new JSONObject("{users:[{user_id:2,nick:'Lin',user_type:1},{user_id:3,email:'bo@x.c',pwd:'pw',nick:'Bo'}],likes:[{id:1,user_id:3,item_type:'col',item_id:2}],"
				+ "collections:[{col_id:1,col_type:'work',author_id:2,col_name:'Nordic Flat'},{col_id:2,col_type:'work',author_id:2,col_name:'Tiny Loft'}],"
				+ "banners:[{id:1,pic:'/files/b1.png',title:'Banner',uri:'fenrato://collection/1'}],"
				+ "featured:[{id:1,item_type:'collection',ref_id:1},{id:2,item_type:'subject',ref_id:5,title:'Small Homes',pic:'/files/s.png'}],"
				+ "subjects:[{subject_id:5,title:'Small Homes',type:1,col_ids:[2]},{subject_id:6,title:'Lofts',type:2,col_ids:[2]}],config:{config_city_list:{city_list:[]}}}")));
		// Built with no tabIndex extra; the test expects the browse list to be showing.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		host.pump();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_listview)).getRefreshableView();
		String shown = Host.texts(list);
		assertTrue(shown, shown.contains("Nordic Flat") && shown.contains("Small Homes"));
		// One banner gives a pager adapter count of 1.
		assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter().getCount());

		// rows: pull header, banner, the album, the subject
		list.performItemClick(list.getChildAt(2), 2, 0);
		// The album row opens AlbumColDetailActivity for col 1, the ref_id of the first featured
		// item.
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumColDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getIntExtra("col_id", 0));
		list.performItemClick(list.getChildAt(3), 3, 0);
		// The subject row's intent is kept and used below to build the subject screen.
		Intent subject = shadowOf(main).getNextStartedActivity();
		assertEquals(FeaturedSubjectActivity.class.getName(), subject.getComponent().getClassName());

		signIn("bo@x.c", 0); // Bo likes Tiny Loft
		// Built after signing in, so that the album list reflects Bo's likes.
		FeaturedSubjectActivity sub = Robolectric.buildActivity(FeaturedSubjectActivity.class, subject).setup().get();
		host.pump();
		ListView albums = (ListView) sub.findViewById(R.id.listview);
		shown = Host.texts(sub.getWindow().getDecorView());
		// Subject 5 lists only collection 2, so Nordic Flat must not appear.
		assertTrue(shown, shown.contains("Small Homes") && shown.contains("Tiny Loft") && !shown.contains("Nordic Flat"));
		assertTrue(albums.getChildAt(0).findViewById(R.id.img3).isSelected());
		View row = albums.getChildAt(0);
		row.findViewById(R.id.like_ll).performClick(); // unliked, then the row is bound again
		host.pump();
		// Rebinds position 0 into the same row view, so that the next assertion reads the like
		// state after the tap.
		albums.getAdapter().getView(0, row, albums);
		assertFalse(row.findViewById(R.id.img3).isSelected());
		row.findViewById(R.id.like_ll).performClick(); // the next tap likes it again
		host.pump();
		// Position 0 is Tiny Loft, col 2.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		assertEquals(2, shadowOf(sub).getNextStartedActivity().getIntExtra("col_id", 0));
		sub = Robolectric.buildActivity(FeaturedSubjectActivity.class, new Intent().putExtra("col_id", 6)).setup().get(); // albums' layout
		host.pump();
		// This layout marks the like on like_img instead of img3; it is selected because the
		// second tap liked the album again.
		assertTrue(((ListView) sub.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.like_img).isSelected());
	}
}
