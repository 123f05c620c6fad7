/*
 * Robolectric tests of AlbumColDetailActivity against a Host serving a Store seeded by open. The
 * seed is album 1 of Ann, with two photos, one diary entry and one buylist item, plus one comment
 * and one like, both by Bo. Each test opens the album as a given user or signed out, then acts on
 * the page or on a screen it starts. It checks the visible text through Host.texts along with the
 * rows left in the Store. Started screens are built from the recorded Intent, and results go back
 * through receiveResult. The h4000dp qualifier gives a very tall screen, so rows reached by index
 * are laid out.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import apistub.Store;

/** An album's detail page: its info and tabs, liking, commenting, and the pages it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class AlbumColDetailTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private Store store;

	/** album 1 of Ann, seen by the user with this email (null: signed out) */
	private AlbumColDetailActivity open(String email) throws Exception {
		// Ann (1) owns the album, Lin (2) has user_type 1, and Bo (3) has no email, so only Ann
		// and Lin can be opened as signed-in viewers.
		store = new Store(new JSONObject("{users:[{user_id:1,email:'ann@x.c',pwd:'pw',nick:'Ann'},{user_id:2,email:'lin@x.c',pwd:'pw',nick:'Lin',user_type:1},{user_id:3,nick:'Bo'}],"
				+ "collections:[{col_id:1,col_type:'showhome',author_id:1,col_name:'Our New Home',col_summary:'From bare walls to home'}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',pic_width:800,pic_height:600,author_id:1,col_id:1},{photo_id:2,pic:'/files/p2.png',author_id:1,col_id:1}],"
				+ "col_items:[{id:1,col_id:1,photo_id:1,user_id:1,remark:'The lounge'},{id:2,col_id:1,photo_id:2,user_id:1,remark:'The hall'}],"
				+ "diaries:[{diary_id:1,col_id:1,author_id:1,section:'1',content:'Walls painted',post_date:'2016-03-01'}],"
				+ "buylist_details:[{detail_id:1,col_id:1,cat:'2',name:'Sofa',price_sum:'3000',amount:'1',remark:'Grey'}],"
				+ "comments:[{comment_id:1,item_type:2,item_id:1,author_id:3,content:'Nice home',parent_id:0}],"
				+ "likes:[{id:1,user_id:3,item_type:'col',item_id:1}],"
				+ "config:{config_city_list:{city_list:[]},config_diary_section:{section_list:[{name:'设计',value:1}]},"
				+ "config_buylist_cat:{cat_list:[{name:'家具',value:2}]}}}"));
		// The Host must exist before the login below, which signs in against this store.
		host = new Host(store);
		if (email != null) {
			JSONObject u = new LoginJsonService(app).login(email, "pw").getJSONObject("data").getJSONObject("user_signin_email");
			HashMap<String, String> saved = new HashMap<String, String>();
			// Only user_id and user_token are saved here; these tests do not need the nick.
			saved.put("user_id", u.optString("id"));
			saved.put("user_token", u.optString("ticket"));
			new UserDataService(app).saveData(saved);
			new UserData(app).setUserData();
		}
		// col_id goes in as an int extra.
		AlbumColDetailActivity a = Robolectric.buildActivity(AlbumColDetailActivity.class, new Intent().putExtra("col_id", 1)).setup().get();
		pump();
		return a;
	}

	/** the page loads on a thread of its own, so pump a few times */
	private void pump() {
		for (int i = 0; i < 3; i++)
			host.pump();
	}

	private static String texts(AlbumColDetailActivity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	@After
	public void stop() {
		// Logs out even after a signed-out test, so UserData's static fields start empty in the
		// next test.
		new UserData(app).logout();
		host.stop();
	}

	@Test
	public void theAlbumShowsItsInfoAndItsPhotosDiariesAndBuylistsTabs() throws Exception {
		AlbumColDetailActivity a = open("lin@x.c");
		String shown = texts(a);
		// Example: photo count 2, diary count 1, and price_sum '3000' shown as ￥3000.00 with two
		// decimals; 赞过的人（1） and 评论（1） count Bo's like and comment.
		for (String s : new String[] { "Our New Home", "Ann", "毕业照\n2\n日记\n1\n采购\n￥3000.00", "From bare walls to home", "The lounge",
				"The hall", "赞过的人（1）", "评论（1）", "Bo\nNice home" })
			assertTrue(shown, shown.contains(s));
		a.findViewById(R.id.tab2).performClick();
		pump();
		shown = texts(a);
		// Diary section '1' is shown by its config name 设计, matched by value 1; the photo remark
		// must be gone, so each tab replaces the last.
		assertTrue(shown, shown.contains("设计\n2016-03-01\nWalls painted") && !shown.contains("The lounge"));
		a.findViewById(R.id.tab3).performClick();
		pump();
		shown = texts(a);
		// Buylist cat '2' maps to 家具 through config_buylist_cat, followed by price, name and
		// remark.
		assertTrue(shown, shown.contains("家具\n￥3000.00\nSofa\nGrey") && !shown.contains("Walls painted"));
	}

	@Test
	public void likingTheAlbumIsStoredAndShown() throws Exception {
		AlbumColDetailActivity a = open("lin@x.c");
		ImageView like = (ImageView) a.findViewById(R.id.img1);
		like.performClick();
		host.pump();
		assertEquals(R.drawable.titlebar_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		// Lin's like raises the count from Bo's single like to 2 and swaps in the titlebar_like
		// drawable.
		assertEquals("2", ((TextView) a.findViewById(R.id.like_num_text)).getText().toString());
		assertEquals(2, store.where("likes", "item_id", 1).size());
		// Lin's like is stored with item_type "col", the same as Bo's.
		assertEquals("col", store.where("likes", "user_id", 2).get(0).optString("item_type"));
	}

	@Test
	public void aCommentAndAReplyToAnotherShowUnderTheAlbum() throws Exception {
		AlbumColDetailActivity a = open("lin@x.c");
		EditText input = (EditText) a.findViewById(R.id.input_content);
		input.setText("Love the colours");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		pump();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The new comment is listed above Bo's, and the count goes from 1 to 2.
		assertTrue(texts(a), texts(a).contains("评论（2）") && texts(a).contains("Love the colours\nBo\nNice home"));

		LinearLayout comments = (LinearLayout) a.findViewById(R.id.comment_group);
		// Child 1 is Bo's comment because the new one now sits at child 0.
		comments.getChildAt(1).findViewById(R.id.item_root).performClick(); // Bo's
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		TextView reply = (TextView) popup.findViewById(R.id.reply_nick_text);
		assertEquals("回复Bo", reply.getText().toString());
		reply.performClick();
		input.setText("Thanks Bo");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		pump();
		assertTrue(texts(a), texts(a).contains("评论（3）") && texts(a).contains("Thanks Bo\nLin"));
		// The reply points at Bo's comment through parent_id 1, his comment_id.
		assertEquals(1, store.find("comments", "content", "Thanks Bo").optInt("parent_id"));
	}

	@Test
	public void theLikedPersonsListShowsWhoLikedTheAlbum() throws Exception {
		// Being signed out is enough to see who liked the album.
		AlbumColDetailActivity a = open(null);
		a.findViewById(R.id.text1_more).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetaiTolLikedPersonActivity.class.getName(), next.getComponent().getClassName());
		DetaiTolLikedPersonActivity likers = Robolectric.buildActivity(DetaiTolLikedPersonActivity.class, next).setup().get();
		host.pump();
		// Loading… is removed from the text, so the check holds whether or not that line is still
		// shown.
		assertEquals("赞过的人\nBo\n", Host.texts(likers.findViewById(R.id.root)).replace("Loading…\n", ""));
	}

	@Test
	public void moreCommentsListsThemAndAReplyGoesUnderTheTappedComment() throws Exception {
		AlbumColDetailActivity a = open("lin@x.c");
		a.findViewById(R.id.text2_more).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetaiToMoreCommentActivity.class.getName(), next.getComponent().getClassName());
		DetaiToMoreCommentActivity more = Robolectric.buildActivity(DetaiToMoreCommentActivity.class, next).setup().get();
		host.pump();
		ListView list = ((PullToRefreshListView) more.findViewById(R.id.pull_listview)).getRefreshableView();
		assertEquals("Bo\nNice home\n", Host.texts(list));
		// Child and position 1 pick Bo's comment, the only comment row at this point.
		list.performItemClick(list.getChildAt(1), 1, 0);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.reply_nick_text).performClick();
		assertEquals(View.GONE, popup.findViewById(R.id.jubao_text).getVisibility()); // Bo's comment: no delete
		EditText input = (EditText) more.findViewById(R.id.input_content);
		input.setText("Agreed");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.pump();
		host.pump();
		// The reply is listed above Bo's comment and stored with parent_id 1.
		assertTrue(Host.texts(list), Host.texts(list).contains("Agreed\nBo\nNice home"));
		assertEquals(1, store.find("comments", "content", "Agreed").optInt("parent_id"));
		list.performItemClick(list.getChildAt(1), 1, 0); // Lin's own: deleted, and gone from the list
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.jubao_text).performClick();
		host.pump();
		host.pump();
		// After the delete, the list is back to Bo's comment alone.
		assertEquals("Bo\nNice home\n", Host.texts(list));
	}

	@Test
	public void aPhotosCommentLinkTakesAPhotoComment() throws Exception {
		AlbumColDetailActivity a = open("lin@x.c");
		((LinearLayout) a.findViewById(R.id.view_group_cotent1)).getChildAt(0).findViewById(R.id.item_comment_ll).performClick();
		// The first photo's comment link opens the same comments screen as the album's, but for
		// that photo.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetaiToMoreCommentActivity.class.getName(), next.getComponent().getClassName());
		DetaiToMoreCommentActivity more = Robolectric.buildActivity(DetaiToMoreCommentActivity.class, next).setup().get();
		host.pump();
		EditText input = (EditText) more.findViewById(R.id.input_content);
		input.setText("Which paint?");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.pump();
		JSONObject c = store.find("comments", "content", "Which paint?");
		// item_type 1 with item_id 1 names photo 1, while the album's own comment in the seed uses
		// item_type 2 with the col_id.
		assertEquals(1, c.optInt("item_type"));
		assertEquals(1, c.optInt("item_id"));
		// Posting from a photo's comment link closes the comments screen.
		assertTrue(more.isFinishing());
	}

	@Test
	public void tappingAPhotoBrowsesTheAlbumsPicturesFromIt() throws Exception {
		AlbumColDetailActivity a = open(null);
		((LinearLayout) a.findViewById(R.id.view_group_cotent1)).getChildAt(1).performClick();
		// Child 1 is the second photo, so the browser opens on page 1 of 2.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowseImgActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BrowseImgActivity> screen = Robolectric.buildActivity(BrowseImgActivity.class, next).setup();
		host.pump();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.brows_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager = (ViewPager) screen.recreate().get().findViewById(R.id.brows_viewpager); // as the system does after a rotation
		host.pump();
		// The recreated screen must still hold both pictures.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void theOwnerSetsAPhotoAsCoverAndRemovesAnother() throws Exception {
		AlbumColDetailActivity a = open("ann@x.c");
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.view_group_cotent1);
		// In the owner's more_edit_img menu, text1 sets the cover and text2 removes the photo
		// after a confirm dialog.
		photos.getChildAt(1).findViewById(R.id.more_edit_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text1).performClick();
		host.pump();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Photo 2, at child 1, becomes the cover; only the end of the stored path is compared.
		assertTrue(store.find("collections", "col_id", 1).optString("cover").endsWith("p2.png"));

		photos.getChildAt(0).findViewById(R.id.more_edit_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		pump();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Removing child 0 deletes col_item 1, leaving photo 2 alone in the album.
		assertEquals(1, store.where("col_items", "col_id", 1).size());
		assertEquals(2, store.where("col_items", "col_id", 1).get(0).optInt("photo_id"));
		assertTrue(texts(a), texts(a).contains("The hall") && !texts(a).contains("The lounge"));
	}

	@Test
	public void theOwnerEditsTheSummary() throws Exception {
		AlbumColDetailActivity a = open("ann@x.c");
		// For the owner, the summary text also works as the link to edit it.
		a.findViewById(R.id.add_pic_desc_text).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FieldModifyActivity.class.getName(), sent.intent.getComponent().getClassName());
		FieldModifyActivity edit = Robolectric.buildActivity(FieldModifyActivity.class, sent.intent).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.content_edit);
		assertEquals("From bare walls to home", field.getText().toString());
		field.setText("Three rooms, one year");
		edit.findViewById(R.id.rightText).performClick();
		host.pump();
		assertEquals("画册描述修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Three rooms, one year", store.find("collections", "col_id", 1).optString("col_summary"));
		assertTrue(edit.isFinishing());
		// The new summary reaches the album page only through the returned result.
		shadowOf(a).receiveResult(sent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Three rooms, one year", ((TextView) a.findViewById(R.id.add_pic_desc_text)).getText().toString());
	}

	@Test
	public void theOwnerRemovesTheAlbum() throws Exception {
		AlbumColDetailActivity a = open("ann@x.c");
		a.findViewById(R.id.rightImg).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		// The title menu opened by the owner shows bottom_ll.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_ll).getVisibility());
		menu.findViewById(R.id.del_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.pump();
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// After the confirm, the album row is gone from the store.
		assertEquals(null, store.find("collections", "col_id", 1));
	}
}
