/*
 * Runs publishing of a discussion topic end to end, against a Host built from a Store. The single
 * test signs in and opens MainTabActivity on the community fragment. It waits until an existing
 * topic row has loaded its pictures, then publishes a new topic from PublishDiscussActivity with a
 * class, title, text and one of two pictures. It checks the stored topic and the upload service
 * that was started, then resumes the main activity to check the new topic's place in the list and
 * the images of the reused row. row finds the list row that shows a given text, and drawn reports
 * which drawable resource an ImageView's picture was created from.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.next;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.pickOnWheel;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import apistub.Store;

/** Publishing a topic from the 讨论区 tab; it is listed when the tab shows again. */
@RunWith(RobolectricTestRunner.class)
public class PublishDiscussTest {
	private Host host;

	/**
	 * Logs out the user that the test signed in, then stops the host, so that no sign-in state is
	 * left for the next test.
	 */
	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void topicWithAClassIsPublishedAndListedOnReturn() throws Exception {
		// One user with an email and password to sign in with, one topic of class 1 with a
		// picture, and one reply by that user: together they give the old row a topic picture and
		// a reply avatar to load.
		Store store = data("users:[{user_id:1,email:'o@x',pwd:'pw',nick:'A',face:'/files/f1.png'}],topics:[{topic_id:1,class_id:1,title:'地板怎么选',author_id:1,pics:[{pic:'/files/t1.png'}]}],replies:[{id:1,topic_id:1,author_id:1,content:'强化的好'}]");
		host = new Host(store);
		signIn("o@x", 0);
		// Starts on tabIndex 2, and the community fragment is then looked up by its tag 社区.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tabIndex", 2)).setup();
		settle(host);
		View community = main.get().getSupportFragmentManager().findFragmentByTag("社区").getView();
		community.findViewById(R.id.discussion_text).performClick();
		settle(host);
		View old = row(community, "地板怎么选"); // its picture and reply avatar load
		// Polls for up to 10 seconds, pumping the host, while either image still shows its default
		// drawable, because both pictures load asynchronously.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (drawn(old, R.id.img) == R.drawable.default_fangkuai_pic || drawn(old, R.id.head_img) == R.drawable.head_pic_default);) host.pump();
		// Both images must have loaded here, so that the default drawables asserted at the end
		// show the row was reset and not merely never loaded.
		assertTrue(drawn(old, R.id.img) != R.drawable.default_fangkuai_pic && drawn(old, R.id.head_img) != R.drawable.head_pic_default);
		community.findViewById(R.id.publish_text).performClick();
		// Pausing main lets the later resume() replay what happens when the user returns to the
		// tab after publishing.
		main.pause();

		// Builds the publish screen from the intent that the publish tap started, as returned by
		// next().
		PublishDiscussActivity p = Robolectric.buildActivity(PublishDiscussActivity.class, next()).setup().get();
		p.findViewById(R.id.choose_discuss_categ).performClick();
		settle(host);
		String classes = Host.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// The class picker must offer neither 全部 nor 晒图求助, and the popup's text is the failure
		// message.
		assertFalse(classes, classes.contains("全部") || classes.contains("晒图求助"));
		// Picking 建材选购 is what makes the stored class_id come out as 2, as checked below.
		pickOnWheel("建材选购");
		((EditText) p.findViewById(R.id.title_edit)).setText("瓷砖选哪种");
		((EditText) p.findViewById(R.id.content_edit)).setText("客厅用");
		// Delivers two picture addresses, a.png and b.png, to the screen through a broadcast, and
		// the check on the upload service shows which of them is sent on.
		p.sendBroadcast(new Intent("com.fenrato.fenrato.img.upload.action.action").putExtra("uoload_pic_key", "[{pic:'/x/a.png'},{pic:'/x/b.png'}]"));
		settle(host);
		GridView grid = (GridView) p.findViewById(R.id.gridview); // the add cell is hidden: the pressed picture goes
		// Position 1 is b.png, the second picture; confirming the dialog removes it, so only a.png
		// should reach the upload service.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		p.findViewById(R.id.rightText).performClick();
		settle(host);
		// The screen finishes only once the publish request has gone through.
		assertTrue(p.isFinishing());
		JSONObject t = store.find("topics", "title", "瓷砖选哪种");
		// Joins three stored fields into one string: 2 from the picked class, the typed content,
		// and 1 from the signed-in user.
		assertEquals("2 客厅用 1", t.opt("class_id") + " " + t.opt("content") + " " + t.opt("author_id"));
		// The picture list is not stored with the topic but handed to a started service under the
		// uoload_pic_key extra.
		String up = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("uoload_pic_key");
		assertTrue(up, up.contains("a.png") && !up.contains("b.png"));

		main.resume();
		settle(host);
		String shown = Host.texts(community); // a topic without pictures or replies shows no reply text and the default images, whichever row it reuses
		// The new topic's title, its reply count 0 and its view count 0 come before the old
		// topic's title, so the new one is listed ahead.
		assertTrue(shown, shown.contains("瓷砖选哪种\n回复 \n0\n浏览 \n0\n地板怎么选"));
		// old is still the same View object; it now shows the new topic, so its two images must
		// have been put back to the defaults.
		assertTrue(Host.texts(old), Host.texts(old).contains("瓷砖选哪种"));
		assertEquals(R.drawable.default_fangkuai_pic, drawn(old, R.id.img));
		assertEquals(R.drawable.head_pic_default, drawn(old, R.id.head_img));
	}

	/** the row of a list under v that shows text */
	private static View row(View v, String text) {
		// A view counts only when its parent is a ListView; v is checked before its children, and
		// null comes back when no row in the tree shows the text.
		if (v.getParent() instanceof ListView && Host.texts(v).contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null) return r;
		}
		return null;
	}

	/**
	 * A picture set from downloaded bytes reports an id that differs from both default drawables,
	 * which is what the waiting loop and the assertions compare against.
	 */
	private static int drawn(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
