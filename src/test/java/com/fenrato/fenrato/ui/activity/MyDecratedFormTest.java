/*
 * Drives the decoration form in three ways: a homeowner opens a show home, the owner edits stored
 * show home 10, and a designer creates a work. The shared helpers data, signIn, pickOnWheel and
 * settle come from CommunityFgTest. Each call to open() builds a new Host and Store and signs in
 * afresh. Because of that, the second test stops the first host before it calls open() again.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.pickOnWheel;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** The decoration form: a homeowner opens a show home, a designer creates a work, an owner edits a show home. */
@RunWith(RobolectricTestRunner.class)
public class MyDecratedFormTest {
	private Host host;
	private Store store;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * The author_user_type extra picks the account: 1 signs in d@x (user 2, user_type 1), and any
	 * other value or a missing extra signs in o@x (user 1). The same number is passed on to signIn
	 * as the user type.
	 */
	private MyDecratedFormActivity open(Intent in) throws Exception {
		host = new Host(store = data("users:[{user_id:1,email:'o@x',pwd:'pw'},{user_id:2,email:'d@x',pwd:'pw',user_type:1}],"
				+ "collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'旧家',city_id:4401,community:'花园',area:'80',"
				+ "cost_total:'10',layout_type:1,layout_room:2,layout_hall:1,layout_bath:1}]"));
		signIn(in.getIntExtra("author_user_type", 0) == 1 ? "d@x" : "o@x", in.getIntExtra("author_user_type", 0));
		MyDecratedFormActivity a = Robolectric.buildActivity(MyDecratedFormActivity.class, in).setup().get();
		settle(host);
		return a;
	}

	private static void type(MyDecratedFormActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for the EditText fields too, since EditText is a TextView.
	 */
	private static String text(MyDecratedFormActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeownerOpensADecorationWithCityAndLayoutFromThePickers() throws Exception {
		MyDecratedFormActivity a = open(new Intent().putExtra("author_user_type", 0));
		type(a, R.id.decrated_name_edit, "新家");
		a.findViewById(R.id.city_ll).performClick();
		// The province is picked first, then the city; the saved record is expected to hold
		// city_id 4401.
		pickOnWheel("广东", "广州");
		type(a, R.id.community_edit, "天河花园");
		a.findViewById(R.id.huxing_ll).performClick();
		// Four wheels: layout kind, rooms, halls, baths. In the stored record these become
		// layout_type 2 and room 3, hall 2, bath 1.
		pickOnWheel("复式", "3室", "2厅", "1卫");
		type(a, R.id.area_size_edit, "90");
		type(a, R.id.budget_edit, "15");
		assertEquals("广东广州", text(a, R.id.city_edit));
		assertEquals("复式3室2厅1卫", text(a, R.id.huxing_edit));

		// rightText is the header's save action.
		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals("装修需求已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		JSONObject c = store.find("collections", "col_name", "新家");
		// The expected string is col_type, author_id, city_id, community, area, cost_total,
		// layout_type, layout_room, layout_hall and layout_bath, joined by single spaces.
		assertEquals("showhome 1 4401 天河花园 90 15 2 3 2 1", c.optString("col_type") + " " + c.opt("author_id") + " " + c.opt("city_id") + " "
				+ c.opt("community") + " " + c.opt("area") + " " + c.opt("cost_total") + " " + c.opt("layout_type") + " "
				+ c.opt("layout_room") + " " + c.opt("layout_hall") + " " + c.opt("layout_bath"));
	}

	@Test
	public void editShowsTheStoredLayoutAndSavesAndADesignerCreatesAWork() throws Exception {
		MyDecratedFormActivity a = open(new Intent().putExtra("isedit", true).putExtra("col_id", 10));
		// Polls for at most five seconds. The sleep gives the plain thread time to work, and each
		// idle runs whatever it posted to the main looper.
		for (long end = System.currentTimeMillis() + 5000; text(a, R.id.huxing_edit).isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20); // FormShow names the layout on a plain thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The stored layout_type 1, with room 2, hall 1 and bath 1, is shown as "平层2室1厅1卫".
		assertEquals("平层2室1厅1卫", text(a, R.id.huxing_edit));
		assertEquals("旧家", text(a, R.id.decrated_name_edit));
		type(a, R.id.area_size_edit, "85");
		a.findViewById(R.id.rightText).performClick();
		settle(host);
		// Saving an edit is checked through the activity result code 17.
		assertEquals(17, shadowOf(a).getResultCode());
		assertEquals("85", store.find("collections", "col_id", 10).optString("area"));
		// open() overwrites host and store, so the first host must be stopped here or it would no
		// longer be reachable.
		host.stop();

		a = open(new Intent().putExtra("author_user_type", 1).putExtra("head_name", "创建作品画册"));
		assertEquals("创建作品画册", text(a, R.id.textview));
		type(a, R.id.decrated_name_edit, "海景房");
		a.findViewById(R.id.rightText).performClick();
		// Saving with no city chosen only shows this toast; the test picks the city afterwards and
		// saves again.
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.city_ll).performClick();
		pickOnWheel("广东", "广州");
		type(a, R.id.community_edit, "湾区");
		type(a, R.id.area_size_edit, "120");
		type(a, R.id.budget_edit, "30");
		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals("作品已创建", ShadowToast.getTextOfLatestToast());
		// Signing in with author_user_type 1 makes the saved collection a "work", not a
		// "showhome".
		assertEquals("work", store.find("collections", "col_name", "海景房").optString("col_type"));
	}
}
