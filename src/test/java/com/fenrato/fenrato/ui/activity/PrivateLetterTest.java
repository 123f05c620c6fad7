/*
 * Exercises private letters between user 1 (小美) and designer user 2 (林设计). The Store holds one
 * letter each way, and the one to user 1 is unread. signIn() logs in again and resets UserData's
 * static token and id, so one test can check both sides of a conversation. rows() renders every
 * adapter position. until() pumps repeatedly because the conversation fills in from its own timer.
 * The @After method logs out and stops the host.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apistub.Store;

/** Private letters: the thread list, a conversation with sending, and opening one from a designer's page. */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterTest {
	private Host host;
	private Store store;

	@Before
	public void start() throws Exception {
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美'},"
				+ "{user_id:2,email:'d@b.c',pwd:'pw',nick:'林设计',user_type:1}],"
				+ "letters:[{id:1,from_user_id:1,to_user_id:2,content:'想请您看看户型',create_time:'2016-05-10 21:00:00',read:1},"
				+ "{id:2,from_user_id:2,to_user_id:1,content:'发一下户型图',create_time:'2016-05-10 21:30:00',read:0}],"
				+ "config:{config_city_list:{city_list:[]},config_pro_services:{service_list:[]},config_styles:{style_list:[]}}}"));
		host = new Host(store);
		signIn("a@b.c", "1");
	}

	/**
	 * The id is passed as a string because UserData.userId is a String field.
	 */
	private void signIn(String email, String id) throws Exception {
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login(email, "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = id;
	}

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * A null convertView for each position includes rows that are off screen.
	 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) sb.append(Host.texts(ad.getView(i, null, lv)));
		return sb.toString();
	}

	/** the conversation polls on its own timer thread */
	private void until(BooleanSupplier done) {
		// At most 30 pumps, and it does not fail by itself; the assertion after it reports what
		// never arrived.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) host.pump();
	}

	private MyPrivateLetterActivity letters() {
		MyPrivateLetterActivity a = Robolectric.buildActivity(MyPrivateLetterActivity.class).setup().get();
		host.pump();
		return a;
	}

	@Test
	public void openTheThreadSendALetterAndTheOtherUserSeesIt() throws Exception {
		MyPrivateLetterActivity list = letters();
		String shown = rows(list.listview);
		assertTrue(shown, shown.contains("林设计") && shown.contains("发一下户型图"));
		// The thread row at position 1 opens the conversation with user 2, carried as rel_user_id.
		list.listview.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(2, open.getExtras().getInt("rel_user_id"));

		ActivityController<MyPrivateConversationActivity> c = Robolectric.buildActivity(MyPrivateConversationActivity.class, open).setup();
		MyPrivateConversationActivity talk = c.get();
		final ListView dialog = (ListView) talk.findViewById(R.id.listview);
		// Waits until both seeded letters are in the dialog list.
		until(() -> dialog.getAdapter().getCount() == 2);
		assertTrue(rows(dialog).contains("想请您看看户型") && rows(dialog).contains("发一下户型图"));
		// Index 1 is letter id 2, from user 2 with read:0; opening the conversation must mark it
		// read.
		assertEquals(1, store.list("letters").get(1).optInt("read"));

		((EditText) talk.findViewById(R.id.content_edit)).setText("明天发给您");
		talk.findViewById(R.id.send_text).performClick();
		host.pump();
		assertTrue(rows(dialog).contains("明天发给您"));
		assertEquals("", ((EditText) talk.findViewById(R.id.content_edit)).getText().toString());
		// Index 2 is the third row, the letter just sent, so new letters are expected at the end
		// of the list.
		JSONObject sent = store.list("letters").get(2);
		assertEquals(2, sent.optInt("to_user_id"));
		assertEquals("明天发给您", sent.optString("content"));
		// The conversation goes through its whole lifecycle to destroyed before the signed-in user
		// changes.
		c.pause().stop().destroy();

		// As user 2, the thread list must show the sender 小美 and the new letter.
		signIn("d@b.c", "2");
		shown = rows(letters().listview);
		assertTrue(shown, shown.contains("小美") && shown.contains("明天发给您"));
	}

	@Test
	public void designersPageOpensTheConversationOnlyWhenSendingIsAllowed() throws Exception {
		Intent toDesigner = new Intent(RuntimeEnvironment.getApplication(), DesignerSpaceActivity.class).putExtra("author_id", 2);
		DesignerSpaceActivity page = Robolectric.buildActivity(DesignerSpaceActivity.class, toDesigner).setup().get();
		host.pump();
		// User 1 on user 2's page: the private button starts the conversation with rel_user_id 2.
		page.findViewById(R.id.designer_private).performClick();
		host.pump();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(MyPrivateConversationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getExtras().getInt("rel_user_id"));

		signIn("d@b.c", "2"); // the designer on their own page is refused
		page.findViewById(R.id.designer_private).performClick();
		host.pump();
		// A null next activity means nothing was started after the refusal.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());
	}
}
