/*
 * Covers a diary's detail screen, with helpers shared from CommunityFgTest. It seeds one diary
 * with a picture and a comment by another user, signs in as the diary's author and opens the
 * screen by diary_id. The steps then run in this order: check the rendering, post a comment, reply
 * to the seeded comment, edit the diary, and delete it. After each action, settle(host) runs
 * before the store or the screen is read.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.next;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** A diary's detail page with its pictures and comments, commenting on it, and its author deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DecratedDialaryDetailTest {
	/**
	 * Created in the test and stopped in stop().
	 */
	private Host host;

	@After
	public void stop() {
		// Clears the session that signIn set up, so no other test starts signed in.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void diaryShowsPicturesAndCommentsTakesACommentAndItsAuthorDeletesIt() throws Exception {
		// The comment is tied to diary 1 through item_type 5 and item_id 1, and section '2' is the
		// value that appears as the 水电 label.
		Store store = data("users:[{user_id:1,email:'o@x',pwd:'pw',nick:'A'},{user_id:2,nick:'B'}],"
				+ "collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'我家'}],"
				+ "diaries:[{diary_id:1,col_id:10,author_id:1,section:'2',content:'开工了',post_date:'2024-3-7'}],"
				+ "diary_pics:[{id:1,diary_id:1,pic:'/files/d1.png',pic_width:640,pic_height:480}],"
				+ "comments:[{comment_id:1,item_type:5,item_id:1,author_id:2,content:'加油'}]");
		host = new Host(store);
		// Signs in as user 1, the diary's author, whose menu later offers edit and delete.
		signIn("o@x", 0);
		DecratedDialaryDetailActivity a = Robolectric.buildActivity(DecratedDialaryDetailActivity.class, new Intent().putExtra("diary_id", 1)).setup().get();
		settle(host);
		String page = Host.texts(a.getWindow().getDecorView());
		// The page text is passed as the message, so a failure prints everything that was
		// rendered.
		assertTrue(page, page.contains("水电\n开工了") && page.contains("评论（1）") && page.contains("B\n加油"));
		// One picture view for the single diary_pics record.
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.img_group)).getChildCount());

		EditText input = (EditText) a.findViewById(R.id.input_content);
		input.setText("进度不错");
		// The send editor action submits the comment; no button is pressed.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle(host);
		// The new comment takes id 2, after the seeded comment 1.
		assertEquals("进度不错", store.find("comments", "comment_id", 2).optString("content"));
		assertTrue(Host.texts(a.getWindow().getDecorView()).contains("评论（2）"));

		((LinearLayout) a.findViewById(R.id.comment_group)).getChildAt(0).findViewById(R.id.item_root).performClick();
		// Tapping the comment opens a popup, and its nick action puts the input into reply mode,
		// so the next send carries parent_id 1.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reply_nick_text).performClick();
		input.setText("谢谢");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle(host);
		assertEquals(1, store.find("comments", "content", "谢谢").optInt("parent_id"));

		a.findViewById(R.id.rightImg).performClick(); // edited, it keeps its section's value
		// The first menu item starts the diary editor, and next() then hands over the intent it
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text1).performClick();
		settle(host);
		// Saving in the editor with no changes must keep the diary's section.
		Robolectric.buildActivity(PublishDialaryActivity.class, next()).setup().get().findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals("2", store.find("diaries", "diary_id", 1).optString("section"));

		a.findViewById(R.id.rightImg).performClick();
		// The second menu item asks for deletion, and the dialog's confirm button carries it out.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle(host);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After a successful delete the screen closes and diary 1 is gone from the store.
		assertTrue(a.isFinishing());
		assertNull(store.find("diaries", "diary_id", 1));
	}
}
