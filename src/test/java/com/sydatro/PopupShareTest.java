/*
 * Tests the share popup of several pages against a Store built in start() and WXAPIFactory's
 * static answer() and sent, which the tests set and read. menu taps a page's share button and
 * returns the popup's content. shareWithWeixin sets an answer, clears sent, taps a target in the
 * menu, and returns what was sent. The tests cover friend and Moments shares of an album, the
 * not-installed toast when no answer is set, the address each page shares, and the owner's edit of
 * an album through the menu, the form and the returned result. stop() resets WXAPIFactory and the
 * static Weixin.iWXAPI, so that what one test sets up does not carry over into the next.
 */
package com.sydatro;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.DesignerSpaceActivity;
import com.fenrato.fenrato.ui.activity.DiscussingDetailsActivity;
import com.fenrato.fenrato.ui.activity.HouseownerSpaceActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedFormActivity;
import com.fenrato.fenrato.ui.activity.PictureWallDetailActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.activity.WorkerSpaceActivity;
import com.fenrato.fenrato.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** The share menu of a page: WeChat friend and Moments shares, and the owner's edit of an album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PopupShareTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private Store store;

	@Before
	public void start() throws Exception {
		// Ann (user 1) can sign in and owns show home col 1 with photo 1; Lin authors both topics,
		// and topic 5 has no picture.
		store = data("users:[{user_id:1,email:'ann@x.c',pwd:'pw',nick:'Ann',face:'/files/u1.png'},"
				+ "{user_id:2,nick:'Lin',user_type:1,face:'/files/u2.png'},{user_id:3,nick:'Wang',user_type:2,face:'/files/u3.png'}],"
				+ "collections:[{col_id:1,col_type:'showhome',author_id:1,col_name:'Our New Home',city_id:4401,community:'Garden',area:'80',cost_total:'10',layout_type:1,layout_room:2}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',author_id:1,col_id:1}],col_items:[{id:1,col_id:1,photo_id:1,user_id:1}],"
				+ "topics:[{topic_id:4,class_id:1,title:'Floors',author_id:2,pics:[{pic:'/files/t4.png'}]},{topic_id:5,class_id:1,title:'Walls',author_id:2}]");
		host = new Host(store);
	}

	@After
	public void stop() throws Exception {
		new UserData(app).logout();
		host.stop();
		// Clears the answer and the recorded request, so the next test starts with neither.
		WXAPIFactory.answer(null);
		WXAPIFactory.sent = null;
		Field api = Weixin.class.getDeclaredField("iWXAPI"); // kept in a static with the first activity
		// The field is written by reflection, and setAccessible lets the write go ahead whatever
		// the field's access.
		api.setAccessible(true);
		api.set(null, null);
	}

	private <T extends Activity> T open(Class<T> c, Intent in) {
		T a = Robolectric.buildActivity(c, in).setup().get();
		for (int i = 0; i < 3; i++) host.pump();
		return a;
	}

	private AlbumColDetailActivity album() {
		return open(AlbumColDetailActivity.class, new Intent().putExtra("col_id", 1));
	}

	/** taps the page's share button and returns the menu */
	private View menu(Activity a, int button) {
		a.findViewById(button).performClick();
		host.pump();
		// The menu is the popup most recently shown on the application.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** WeChat answers, the target is tapped; returns the request that reached WeChat */
	private SendMessageToWX.Req shareWithWeixin(Activity a, int button, int target) {
		// Cleared first, so that a tap which never reaches WeChat returns null instead of an
		// earlier request.
		WXAPIFactory.sent = null;
		WXAPIFactory.answer(new SendMessageToWX.Resp());
		menu(a, button).findViewById(target).performClick();
		host.pump();
		return (SendMessageToWX.Req) WXAPIFactory.sent;
	}

	@Test
	public void weixinSendsTheAlbumToAFriendAndToMomentsAndComesBack() {
		AlbumColDetailActivity a = album();
		assertEquals(View.GONE, menu(a, R.id.rightImg).findViewById(R.id.bottom_ll).getVisibility()); // not the owner
		SendMessageToWX.Req req = shareWithWeixin(a, R.id.rightImg, R.id.weixing_haoyou_share);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Tapping a target closes the popup.
		assertFalse(popup.isShowing());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared address ends in collection/1, from the album's col_id.
		assertEquals("http://m.homestyle.example/collection/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Our New Home", req.message.title);
		// A thumbnail must be attached to the message.
		assertTrue(req.message.thumbData.length > 0);
		Intent wx = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// The reply comes back through WXEntryActivity, which finishes at once.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());

		req = shareWithWeixin(a, R.id.rightImg, R.id.weixing_pengyouquan_share);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://m.homestyle.example/collection/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void withoutWeixinBothTargetsSayItIsNotInstalled() {
		AlbumColDetailActivity a = album();
		for (int target : new int[] { R.id.weixing_haoyou_share, R.id.weixing_pengyouquan_share }) {
			// Reset on each round, so the assertion reads the toast from this target.
			ShadowToast.reset();
			menu(a, R.id.rightImg).findViewById(target).performClick();
			host.pump();
			assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		}
		// Neither target sent anything or started an activity.
		assertNull(WXAPIFactory.sent);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachPagesShareButtonSharesThatPage() {
		// Each row holds the activity, its intent, the share button's id and the address ending it
		// must share; the designer space shares user/2 like the home page does.
		Object[][] pages = { { UserHomeActivity.class, new Intent().putExtra("author_id", 2), R.id.share_img, "user/2" },
				{ DesignerSpaceActivity.class, new Intent().putExtra("author_id", 2), R.id.share_img, "user/2" },
				{ WorkerSpaceActivity.class, new Intent().putExtra("author_id", 3), R.id.share_img, "user/3" },
				{ HouseownerSpaceActivity.class, new Intent().putExtra("author_id", 1), R.id.share_img, "user/1" },
				{ DiscussingDetailsActivity.class, new Intent().putExtra("comment_id", 4), R.id.share_img, "topic/4" },
				{ DiscussingDetailsActivity.class, new Intent().putExtra("comment_id", 5), R.id.share_img, "topic/5" }, // no picture: the logo
				{ PictureWallDetailActivity.class, new Intent().putExtra("photo_id", 1).putExtra("from_mycomment", true), R.id.rightImg, "photo/1" } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) p[0], (Intent) p[1]);
			SendMessageToWX.Req req = shareWithWeixin(a, (Integer) p[2], R.id.weixing_haoyou_share);
			// The expected ending is the failure message, so a failure names the page.
			assertTrue(p[3].toString(), req != null && ((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/" + p[3]));
		}
	}

	@Test
	public void theOwnerEditsTheAlbumFromTheShareMenu() throws Exception {
		// Ann owns photo 1 and album 1, so the menu shows the owner's bottom bar.
		signIn("ann@x.c", 0);
		PictureWallDetailActivity photo = open(PictureWallDetailActivity.class, new Intent().putExtra("photo_id", 1).putExtra("from_mycomment", true));
		View own = menu(photo, R.id.rightImg); // Ann's photo, in her album
		assertEquals(View.VISIBLE, own.findViewById(R.id.bottom_ll).getVisibility());
		own.findViewById(R.id.edit_ll).performClick();
		// Editing from the photo page starts the form for a result with col 1.
		assertEquals(1, shadowOf(photo).getNextStartedActivityForResult().intent.getIntExtra("col_id", 0));
		AlbumColDetailActivity a = album();
		View menu = menu(a, R.id.rightImg);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_ll).getVisibility());
		menu.findViewById(R.id.edit_ll).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyDecratedFormActivity.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(1, sent.intent.getIntExtra("col_id", 0));

		MyDecratedFormActivity form = open(MyDecratedFormActivity.class, sent.intent);
		// The title 修改晒家画册 shows that the form opened to edit an existing album.
		assertEquals("修改晒家画册", ((android.widget.TextView) form.findViewById(R.id.textview)).getText().toString());
		EditText name = (EditText) form.findViewById(R.id.decrated_name_edit);
		assertEquals("Our New Home", name.getText().toString());
		name.setText("Home at Last");
		form.findViewById(R.id.rightText).performClick();
		host.pump();
		// Saving writes the new name into the Store's collection 1.
		assertEquals("Home at Last", store.find("collections", "col_id", 1).optString("col_name"));
		assertTrue(form.isFinishing());
		// Hands the form's result code and intent back to the album by hand, since the two
		// activities were built separately.
		shadowOf(a).receiveResult(sent.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		for (int i = 0; i < 3; i++) host.pump();
		String shown = Host.texts(a.getWindow().getDecorView());
		// After the result, the album reloads and shows the new name.
		assertTrue(shown, shown.contains("Home at Last"));
	}
}
