/*
 * Tests three paths that start on the "我" tab. meTab builds the store from one user, a verified
 * work collection and CONFIG, signs in, and switches MainTabActivity to its fifth tab. next takes
 * the intent a screen just started, checks its class, builds that activity and keeps the intent in
 * asked. confirm presses the picker's right button and returns its result to the parent with
 * asked, so next must run before confirm for the same picker. The store is then read to check what
 * was saved.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** From the "我" tab: applying as a designer (with its pickers), a designer's contact-show settings, an unverified owner's phone check. */
@RunWith(RobolectricTestRunner.class)
public class DesignerSettingsTest {
	/**
	 * Shared configuration. Contact options come in the order phone, QQ, WeChat with values 1, 2
	 * and 3, the numbers stored in pro_contact_show.
	 */
	private static final String CONFIG = "config:{config_city_list:{city_list:[{name:'广东',value:44,city_list:[{name:'广州',value:4401}]}]},"
			+ "config_styles:{style_list:[{name:'北欧',value:1},{name:'简约',value:2}]},"
			+ "config_pro_services:{service_list:[{id:1,name:'全案设计'},{id:2,name:'软装搭配'},{id:3,name:'施工'}]},"
			+ "config_pro_work_type:{work_type_list:[{id:1,name:'独立设计师'},{id:2,name:'工作室设计师'}]},"
			+ "config_defined_list:{PRO_CONTACT_SHOW:[{name:'手机',value:1},{name:'QQ',value:2},{name:'微信',value:3}]}}";
	private Host host;
	private Store store;
	/**
	 * The intent from the last next call, which confirm reuses as the request it answers.
	 */
	private Intent asked;

	@After
	public void stop() {
		// Clears the static session fields after each test.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * Returns the root view of the "我" fragment, with store and host set for the test.
	 */
	private View meTab(String users) throws Exception {
		// One verified work by user 1, which a designer sees as its verified work count.
		store = new Store(new JSONObject("{users:[" + users + "],collections:[{col_id:1,col_type:'work',author_id:1,col_name:'北欧三居',verified:1}],"
				+ CONFIG + "}"));
		host = new Host(store);
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = "1";
		// Set to "1" here; the third test waits for the session to replace it with "".
		UserData.mobile_auth = "1";
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		host.pump();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Child 4 is the fifth tab.
		tabs.getTabWidget().getChildAt(4).findViewById(R.id.imageview).performClick();
		// Runs the queued fragment switch, so the tab's fragment exists before it is looked up by
		// its tag.
		shadowOf(Looper.getMainLooper()).idle();
		host.pump();
		return main.getSupportFragmentManager().findFragmentByTag("我").getView();
	}

	/** the screen parent just asked for, started with the Intent it put */
	private <T extends Activity> T next(Activity parent, Class<T> c) {
		asked = shadowOf(parent).getNextStartedActivity();
		// Fails at once if the parent started a different screen than expected.
		assertEquals(c.getName(), asked.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, asked).setup().get();
		host.pump();
		return a;
	}

	/** confirms the picker and hands its result back to parent */
	private void confirm(Activity parent, Activity picker) {
		picker.findViewById(R.id.rightText).performClick();
		// The picker's own result code and intent are handed back unchanged, as a real return
		// would deliver them.
		shadowOf(parent).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void tap(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Builds the row at that position and clicks it the way the list would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void applyAsDesignerWithThePickers() throws Exception {
		// The city and bio come from the profile, and both are submitted as they are.
		View me = meTab("{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',mobile_auth:1,city_id:4401,bio:'爱装修'}");
		me.findViewById(R.id.apply_designer_ll).performClick();
		ApplyDesignerActivity apply = next((Activity) me.getContext(), ApplyDesignerActivity.class);
		assertEquals("广东 广州", ((TextView) apply.findViewById(R.id.city_text)).getText().toString());
		((EditText) apply.findViewById(R.id.name_edit)).setText("林一");
		((EditText) apply.findViewById(R.id.commpany_edit)).setText("林氏设计");

		apply.findViewById(R.id.type_rl).performClick();
		ChooseDesignerTypeActivity type = next(apply, ChooseDesignerTypeActivity.class);
		// Position 1 is 工作室设计师 (id 2), so pro_work_type is saved as 2.
		tap(type, 1);
		confirm(apply, type);
		apply.findViewById(R.id.shoufei_fanwei_rl).performClick();
		RangeOfChargeActivity charge = next(apply, RangeOfChargeActivity.class);
		((EditText) charge.findViewById(R.id.edit1)).setText("100");
		((EditText) charge.findViewById(R.id.edit2)).setText("300");
		// 100 and 300 appear as 100~300元/平米, and pro_price_max is saved as "300".
		confirm(apply, charge);
		apply.findViewById(R.id.fuwu_fanwei_rl).performClick();
		RangeOfServiceActivity services = next(apply, RangeOfServiceActivity.class);
		tap(services, 0);
		// Services 0 and 2 are picked, giving two entries in pro_services.
		tap(services, 2);
		confirm(apply, services);
		apply.findViewById(R.id.style_rl).performClick();
		ChooseDecratedStyleActivity styles = next(apply, ChooseDecratedStyleActivity.class);
		// Position 1 is 简约 (value 2), so pro_styles is saved as [2].
		tap(styles, 1);
		confirm(apply, styles);
		apply.findViewById(R.id.designer_xuanyan_rl).performClick();
		FieldModifyActivity slogan = next(apply, FieldModifyActivity.class);
		((EditText) slogan.findViewById(R.id.content_edit)).setText("把阳光请进家");
		confirm(apply, slogan);
		String shown = Host.texts(apply.findViewById(R.id.root));
		assertTrue(shown, shown.contains("工作室设计师") && shown.contains("100~300元/平米") && shown.contains("简约"));

		apply.findViewById(R.id.rightText).performClick();
		host.pump();
		assertEquals("设计师身份申请成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = store.user(1);
		// Applying turns the account into user_type 1.
		assertEquals(1, u.getInt("user_type"));
		assertEquals("林一", u.getString("nick"));
		assertEquals(2, u.getInt("pro_work_type"));
		assertEquals("4401", u.getString("city_id"));
		assertEquals("爱装修", u.getString("bio"));
		assertEquals("300", u.getString("pro_price_max"));
		assertEquals("把阳光请进家", u.getString("pro_slogan"));
		assertEquals(2, u.getJSONArray("pro_services").length());
		assertEquals("[2]", u.getJSONArray("pro_styles").toString());
	}

	@Test
	public void designerSeesWorkCountsAndSwitchesAContactOn() throws Exception {
		// A designer whose profile shows only the phone contact (value 1).
		View me = meTab("{user_id:1,email:'a@b.c',pwd:'pw',nick:'林设计',user_type:1,mobile_auth:1,mobile:'13800000002',qq:'10002',"
				+ "pro_work_type:1,pro_contact_show:[1]}");
		String shown = Host.texts(me);
		assertTrue(shown, shown.contains("已验证作品  1") && shown.contains("设计师主页设置"));
		me.findViewById(R.id.yuyue_setting_rl).performClick();
		DesignerYuyueSettingActivity contacts = next((Activity) me.getContext(), DesignerYuyueSettingActivity.class);
		ListView lv = (ListView) contacts.findViewById(R.id.listview);
		// Row 1 is QQ, following the CONFIG order.
		View qq = lv.getAdapter().getView(1, null, lv);
		assertEquals("QQ", ((TextView) qq.findViewById(R.id.text)).getText().toString());
		ImageView sw = (ImageView) qq.findViewById(R.id.img_switch);
		// The drawable's source resource shows the switch state.
		assertEquals(R.drawable.switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		host.pump();
		assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
		// Switching QQ on appends its value 2 after the existing 1.
		assertEquals("[1,2]", store.user(1).getJSONArray("pro_contact_show").toString());
		sw.performClick(); // and off again
		host.pump();
		assertEquals(R.drawable.switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		// Switching it off removes the 2 and leaves the phone entry.
		assertEquals("[1]", store.user(1).getJSONArray("pro_contact_show").toString());
	}

	@Test
	public void anUnverifiedOwnerVerifiesThePhoneBeforeApplyingOrEditingTheDemand() throws Exception {
		View me = meTab("{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',demand:{community:'天河花园'}}"); // the session says mobile_auth 0
		// Polls every 20 ms for up to 10 s and stops as soon as mobile_auth becomes empty.
		for (long end = System.currentTimeMillis() + 10000; !"".equals(UserData.mobile_auth) && System.currentTimeMillis() < end;) Thread.sleep(20); // MyFg's session thread stores it
		me.findViewById(R.id.apply_designer_ll).performClick();
		// With no verified phone, the apply row opens phone verification and not the form.
		next((Activity) me.getContext(), VerifyPhoneNumActivity.class);
		me.findViewById(R.id.my_decorated_xuqiu_rl).performClick();
		VerifyPhoneNumActivity v = next((Activity) me.getContext(), VerifyPhoneNumActivity.class);
		((EditText) v.findViewById(R.id.phone_edit)).setText("13900000003");
		// Requesting a code makes the stub store it as mobile_code on user 1; the test reads it
		// back to fill the field.
		v.findViewById(R.id.verify_text).performClick();
		host.pump();
		((EditText) v.findViewById(R.id.verify_num_edit)).setText(store.user(1).getString("mobile_code"));
		// Submitting the right code continues to the demand form that was asked for.
		v.findViewById(R.id.next_text).performClick();
		host.pump();
		Intent form = shadowOf(v).getNextStartedActivity(); // the demand form, with the stored demand
		assertEquals("天河花园", new JSONObject(form.getStringExtra("decrated_demand_info")).getString("community"));
	}
}
