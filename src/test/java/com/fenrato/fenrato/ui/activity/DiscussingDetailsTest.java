/*
 * Covers a topic's detail screen. open seeds three users, two topics in one class, a reply and a
 * comment on that reply, signs in as user 3 and sets up the activity. The controller is returned
 * so the lifecycle can be driven. One test reads the page and likes a reply. The other posts three
 * replies through the publish screen, checks the stored records, and checks that pause and resume
 * bring them onto the page.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.next;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** A topic's detail page: replies and their comments, liking a reply, replying to the topic and to a reply. */
@RunWith(RobolectricTestRunner.class)
public class DiscussingDetailsTest {
	private Host host;
	/**
	 * Kept in a field so tests can read back records they created.
	 */
	private Store store;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	private ActivityController<DiscussingDetailsActivity> open() throws Exception {
		// Topic 2 shares class_id 1 with topic 1, and its title is expected on the page.
		host = new Host(store = data("users:[{user_id:1,nick:'A'},{user_id:2,nick:'B'},{user_id:3,email:'c@x',pwd:'pw',nick:'C'}],"
				+ "topics:[{topic_id:1,class_id:1,title:'地板怎么选',content:'实木还是复合',author_id:1,pics:[{pic:'/files/t1.png'}]},"
				+ "{topic_id:2,class_id:1,title:'木地板保养',author_id:2}],replies:[{id:1,topic_id:1,author_id:2,content:'复合耐磨'}],"
				+ "reply_comments:[{id:1,reply_id:1,topic_id:1,author_id:1,to_user_id:2,content:'谢谢'}]"));
		// Signs in as user 3, who wrote nothing, so any like or reply credited to 3 came from the
		// test.
		signIn("c@x", 0);
		ActivityController<DiscussingDetailsActivity> c = Robolectric.buildActivity(DiscussingDetailsActivity.class,
				new Intent().putExtra("comment_id", 1).putExtra("topic_cate_name", "装修经验")).setup();
		settle(host);
		return c;
	}

	private static String page(android.app.Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	private View reply(DiscussingDetailsActivity a, int i) {
		// Returns the i-th reply's view from the reply container.
		return ((ViewGroup) a.findViewById(R.id.viewgroup1)).getChildAt(i);
	}

	@Test
	public void topicShowsRepliesCommentsAndRelatedTopicsAndAReplyIsLiked() throws Exception {
		DiscussingDetailsActivity a = open().get();
		String page = page(a);
		assertTrue(page, page.contains("装修经验") && page.contains("地板怎么选") && page.contains("实木还是复合") && page.contains("回应（1）"));
		assertTrue(page, page.contains("B\n") && page.contains("复合耐磨") && page.contains("A：\n谢谢") && page.contains("木地板保养"));

		reply(a, 0).findViewById(R.id.dianzan_count_ll).performClick();
		settle(host);
		// The like count goes to one, and the like is stored for user 3 on reply 1.
		assertTrue(page(a).contains("（1）"));
		JSONObject like = store.find("likes", "item_type", "reply");
		assertEquals("3 1", like.opt("user_id") + " " + like.opt("item_id"));
	}

	@Test
	public void repliesToTheTopicAndToAReplyAndToItsCommentAreShownOnReturn() throws Exception {
		ActivityController<DiscussingDetailsActivity> c = open();
		DiscussingDetailsActivity a = c.get();
		// Replies to the topic itself, which is stored as reply 2 by user 3.
		a.findViewById(R.id.bottom_reply_ll).performClick();
		publish(next(), "我也想知道");
		assertEquals("回应成功", ShadowToast.getTextOfLatestToast());
		reply(a, 0).findViewById(R.id.reply_text).performClick();
		// Replies to reply 1, stored as reply comment 2 addressed to its author, user 2.
		publish(next(), "哪个牌子");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		((ViewGroup) reply(a, 0).findViewById(R.id.reply_comment_viewgroup)).getChildAt(0).findViewById(R.id.reply_text).performClick();
		// Replies to the seeded comment by user 1 on reply 1, stored as reply comment 3 with
		// to_user_id 1 and reply_id 1.
		publish(next(), "不客气");

		assertEquals("3 我也想知道", store.find("replies", "id", 2).opt("author_id") + " " + store.find("replies", "id", 2).opt("content"));
		assertEquals("2 哪个牌子", store.find("reply_comments", "id", 2).opt("to_user_id") + " " + store.find("reply_comments", "id", 2).opt("content"));
		assertEquals("1 1", store.find("reply_comments", "id", 3).opt("to_user_id") + " " + store.find("reply_comments", "id", 3).opt("reply_id"));
		// The page only shows the new replies after a pause and resume.
		c.pause().resume();
		settle(host);
		String page = page(a);
		assertTrue(page, page.contains("回应（2）") && page.contains("我也想知道") && page.contains("C：\n哪个牌子") && page.contains("C\n回复\nA：\n不客气"));
	}

	/** opens the reply screen with the intent the detail page started, types and sends */
	private void publish(Intent in, String text) {
		// Builds the publish screen from the intent the detail page started.
		CommentReplyPublishActiivty r = Robolectric.buildActivity(CommentReplyPublishActiivty.class, in).setup().get();
		((EditText) r.findViewById(R.id.content_edit)).setText(text);
		r.findViewById(R.id.rightText).performClick();
		settle(host);
		// A successful send closes the publish screen.
		assertTrue(r.isFinishing());
	}
}
