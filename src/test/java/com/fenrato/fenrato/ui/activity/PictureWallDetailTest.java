/*
 * Seeds a store with a signed-in user Ann, a user Lin who owns a work album, Ann's idea book, one
 * photo in that album and one comment on it. It then opens the picture detail the ways its callers
 * do. Each test checks what the screen shows and what it writes back to the store's likes,
 * col_items and collections tables. signIn runs before every test and stop logs out after, so no
 * session carries from one test to the next.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.MyApplication;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import apistub.Store;

/** The picture detail: the photo with its album and comments, liking it, collecting it into an idea book, a new idea book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PictureWallDetailTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	/**
	 * Kept by the tests so they can add rows and read back what the screens wrote.
	 */
	private Store store;
	/**
	 * Kept so a test can recreate the same activity as the system would.
	 */
	private ActivityController<PictureWallDetailActivity> screen;
	private PictureWallDetailActivity detail;

	@Before
	public void signIn() throws Exception {
		// col_items links photo 1 to album 1, so the detail counts one collecting album. The
		// comment's item_type 1 and item_id 1 attach it to photo 1. The config holds an empty city
		// list.
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'Ann'},{user_id:2,nick:'Lin',user_type:1}],"
				+ "collections:[{col_id:1,col_type:'work',author_id:2,col_name:'Nordic Flat',col_summary:'Bright and white'},"
				+ "{col_id:2,col_type:'ideabook',author_id:1,col_name:'My Ideas'}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',pic_width:800,pic_height:600,author_id:2,col_id:1,tags:['客厅']}],"
				+ "col_items:[{id:1,col_id:1,photo_id:1,user_id:2}],"
				+ "comments:[{comment_id:1,item_type:1,item_id:1,author_id:2,content:'Lovely sofa',parent_id:0}],"
				+ "config:{config_city_list:{city_list:[]}}}"));
		host = new Host(store);
		// Stores the login result as the app keeps a session, so likes, collects and new idea
		// books are made by user 1.
		JSONObject u = new LoginJsonService(app).login("a@b.c", "pw").getJSONObject("data").getJSONObject("user_signin_email");
		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("user_id", u.optString("id"));
		saved.put("user_token", u.optString("ticket"));
		new UserDataService(app).saveData(saved);
		new UserData(app).setUserData();
	}

	/** as PictureFg does: the grid's list is shared through the application, the tapped index goes in the intent */
	private PictureWallDetailActivity fromGrid() {
		((MyApplication) app).setPictureWallList(new InspirationJsonService(app).getPicturesList(1, ""));
		// The activity reads the shared list at pic_wall_index, so the list must be set before the
		// activity is built; index 0 is the first photo of page 1.
		detail = (screen = Robolectric.buildActivity(PictureWallDetailActivity.class, new Intent().putExtra("photo_id", 1)
				.putExtra("pic_wall_index", 0).putExtra("page", 2).putExtra("tags", "")).setup()).get();
		// Pumps once so the detail's loads finish before the caller reads the screen.
		host.pump();
		return detail;
	}

	@After
	public void stop() {
		new UserData(app).logout();
		host.stop();
	}

	@Test
	public void openingAPictureShowsItWithItsAlbumAndComments() {
		fromGrid();
		String shown = Host.texts(detail.getWindow().getDecorView());
		for (String s : new String[] { "Lin", "Nordic Flat", "Bright and white", "收入画册（1）", "评论（1）", "Lovely sofa" })
			assertTrue(shown, shown.contains(s));
		// Recreating the activity without setting the shared list again checks that the album and
		// comment still load after a rebuild.
		detail = screen.recreate().get(); // as the system does after a rotation
		host.pump();
		shown = Host.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Nordic Flat") && shown.contains("Lovely sofa"));
	}

	@Test
	public void aPictureOpenedFromMyCommentsShowsThatPicture() {
		// as MyCommentActivity does; no grid was loaded before
		detail = Robolectric.buildActivity(PictureWallDetailActivity.class, new Intent().putExtra("photo_id", 1)
				.putExtra("from_mycomment", true)).setup().get();
		host.pump();
		String shown = Host.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Nordic Flat") && shown.contains("Lovely sofa"));
		detail.findViewById(R.id.img1).performClick();
		host.pump();
		// One like row of type "photo" shows the tap was written once.
		assertEquals(1, store.where("likes", "item_type", "photo").size());
	}

	@Test
	public void moreCommentsListsThePhotosComments() {
		fromGrid();
		// The comments "more" link opens CommentMoreActivity; building it from that intent checks
		// the intent carries enough to list the photo's comment.
		detail.findViewById(R.id.text1_more).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentMoreActivity.class.getName(), next.getComponent().getClassName());
		CommentMoreActivity more = Robolectric.buildActivity(CommentMoreActivity.class, next).setup().get();
		host.pump();
		String shown = Host.texts(((PullToRefreshListView) more.findViewById(R.id.pull_listview)).getRefreshableView());
		assertTrue(shown, shown.contains("Lin") && shown.contains("Lovely sofa"));
	}

	@Test
	public void moreAlbumsListsTheAlbumsThatCollectedThePhoto() {
		fromGrid();
		// The albums "more" link opens PictureColMoreActivity, which must list album 1, the one
		// album holding the photo.
		detail.findViewById(R.id.text2_more).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureColMoreActivity.class.getName(), next.getComponent().getClassName());
		PictureColMoreActivity more = Robolectric.buildActivity(PictureColMoreActivity.class, next).setup().get();
		host.pump();
		String shown = Host.texts(((PullToRefreshListView) more.findViewById(R.id.pull_listview)).getRefreshableView());
		assertTrue(shown, shown.contains("Nordic Flat"));
	}

	@Test
	public void likingThePhotoIsStoredAndShown() throws Exception {
		// Photo 7 is added before fromGrid, so it is in the loaded list and gives the pager a
		// second page.
		store.table("photos").put(new JSONObject().put("photo_id", 7).put("pic", "/files/p1.png").put("author_id", 2));
		fromGrid();
		ImageView like = (ImageView) detail.findViewById(R.id.img1);
		like.performClick();
		host.pump();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		pager.setCurrentItem(1); // photo 7, then back: the heart shows each photo's state
		pager.setCurrentItem(0);
		// After paging away and back, the heart shows the liked drawable, so the like state
		// follows the photo and not just the last tap.
		assertEquals(R.drawable.like_xin, shadowOf(like.getDrawable().getCurrent()).getCreatedFromResId());
		assertEquals(1, store.where("likes", "item_type", "photo").size());
		// The single like belongs to user 1 and points at photo 1.
		assertEquals(1, store.where("likes", "user_id", 1).get(0).optInt("item_id"));
	}

	@Test
	public void collectingThePhotoPutsItIntoTheChosenIdeaBook() throws Exception {
		fromGrid();
		// These rows are added after the detail is open but before the collect popup, so the
		// popup's count reflects what it loads when it opens.
		for (int i = 2; i <= 6; i++) { // five photos already in My Ideas
			store.table("photos").put(new JSONObject().put("photo_id", i));
			store.table("col_items").put(new JSONObject().put("id", i).put("col_id", 2).put("photo_id", i));
		}
		detail.findViewById(R.id.img2).performClick();
		host.pump();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup row shows the book's name and then its photo count: the five photos just
		// added.
		assertTrue(Host.texts(popup), Host.texts(popup).contains("My Ideas\n5"));
		((EditText) popup.findViewById(R.id.content_input)).setText("for the lounge");
		ListView books = (ListView) popup.findViewById(R.id.listview);
		books.performItemClick(books.getChildAt(0), 0, 0);
		host.pump();
		assertEquals("收入画册成功", ShadowToast.getTextOfLatestToast());
		// The five seeded rows for book 2 come first, so index 5 is the new row; this relies on
		// where() returning rows in insertion order.
		JSONObject item = store.where("col_items", "col_id", 2).get(5);
		assertEquals(1, item.optInt("photo_id"));
		assertEquals("for the lounge", item.optString("remark"));
	}

	@Test
	public void anIdeaBookIsCreatedFromTheCollectPopup() throws Exception {
		fromGrid();
		detail.findViewById(R.id.img2).performClick();
		host.pump();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.create_picalbum).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CreateInspirationActivity.class.getName(), next.getComponent().getClassName());
		CreateInspirationActivity create = Robolectric.buildActivity(CreateInspirationActivity.class, next).setup().get();
		// Saving with an empty name only shows a prompt; the second save, with a name, creates the
		// book.
		create.findViewById(R.id.rightText).performClick();
		assertEquals("请输入灵感画册名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.decrated_name_edit)).setText("Kitchens");
		create.findViewById(R.id.rightText).performClick();
		host.pump();
		assertEquals("灵感画册创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		JSONObject book = store.find("collections", "col_name", "Kitchens");
		assertEquals("ideabook", book.optString("col_type"));
		// The new book is an idea book owned by the signed-in user 1.
		assertEquals(1, book.optInt("author_id"));
	}
}
