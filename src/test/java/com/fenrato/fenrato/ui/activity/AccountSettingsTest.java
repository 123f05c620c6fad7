/*
 * Robolectric tests that drive the account screens against a Host serving a Store of JSON tables.
 * They check both the toasts or screen changes and what the Store holds afterwards. start seeds
 * user 1, and signedIn also logs that user in through LoginJsonService and saves the ticket as
 * LoginActivity would. stop clears the login and two GlobalFlag fields after each test, because
 * they are static and would carry over into the next one. click pumps the host once before
 * returning, which each assertion after a click expects.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;

import java.util.HashMap;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** Account jobs: register by phone, find and change the password, verify phone and email, personal info, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	private Host host;
	private Store store;

	@After
	public void stop() {
		// UserData and GlobalFlag hold static state, so it is reset here rather than by building
		// new activities.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		GlobalFlag.fro_exit_login = GlobalFlag.need_refresh_person_centre = false;
		host.stop();
	}

	/** the API stand-in with user 1 (a@b.c / pw, mobile 13800000001) */
	private void start() throws Exception {
		// The store starts with one user; any other user in a test is created by the screen under
		// test.
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',mobile:'13800000001',pwd:'pw',nick:'Ann'}],config:{}}"));
		host = new Host(store);
	}

	/** user 1 signed in the way LoginActivity stores it */
	private void signedIn() throws Exception {
		start();
		// The reply nests the user under data.user_signin_email, and its ticket is saved as
		// user_token.
		JSONObject u = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw").getJSONObject("data")
				.getJSONObject("user_signin_email");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("user_id", u.getString("id"));
		m.put("user_token", u.getString("ticket"));
		m.put("user_nick", u.getString("nick"));
		new UserDataService(RuntimeEnvironment.getApplication()).saveData(m);
		// setUserData loads the saved values into UserData's static fields; NetRequestService
		// reads UserData.userToken for its Cookie header, so later requests go out as user 1.
		new UserData(RuntimeEnvironment.getApplication()).setUserData();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Pumps once after the click; tests that need more rounds call host.pump again themselves.
		host.pump();
	}

	@Test
	public void registeringByPhoneMakesTheUserAndShowsTheNotice() throws Exception {
		start();
		PhoneRegisterActivity reg = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(reg, R.id.phone_edittext, "13900000002");
		click(reg, R.id.get_pwd_edittext);
		assertEquals("密码已发送到手机13900000002，请查收", ShadowToast.getTextOfLatestToast());
		// The generated password is checked only by its length of 6, since its value is not known
		// in advance.
		assertEquals(6, store.find("users", "mobile", "13900000002").getString("pwd").length());
		assertTrue(reg.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh LoginActivity shows the registered number in its account field, so registration
		// leaves the number where LoginActivity reads it.
		assertEquals("13900000002", ((EditText) login.findViewById(R.id.user_acount_edit)).getText().toString());
	}

	@Test
	public void findingThePasswordSetsANewOne() throws Exception {
		start();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.phone_edittext, "13800000001");
		click(find, R.id.get_pwd_edittext);
		assertEquals("新密码已发送至13800000001，请查收", ShadowToast.getTextOfLatestToast());
		// User 1's stored password changes from pw to a new six-character one.
		assertEquals(6, store.user(1).getString("pwd").length());
		assertTrue(find.isFinishing());
	}

	@Test
	public void changingThePasswordStoresIt() throws Exception {
		signedIn();
		PwdSettingActivity set = Robolectric.buildActivity(PwdSettingActivity.class).setup().get();
		type(set, R.id.pwd1_edit, "newpw");
		type(set, R.id.pwd2_edit, "newpw");
		click(set, R.id.rightText);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpw", store.user(1).getString("pwd"));
		assertTrue(set.isFinishing());
	}

	@Test
	public void verifyingThePhoneWithTheSentCodeGoesOnToTheAppointedDesignersForm() throws Exception {
		signedIn();
		// The extras mark the screen as entered from a designer appointment for author 2, with an
		// empty settings object.
		Intent fromAppointment = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneNumActivity.class)
				.putExtra("from_designer_appointment", true).putExtra("author_id", 2).putExtra("settingsUserinfoObj", "{}");
		VerifyPhoneNumActivity v = Robolectric.buildActivity(VerifyPhoneNumActivity.class, fromAppointment).setup().get();
		type(v, R.id.phone_edit, "13900000003");
		click(v, R.id.verify_text);
		assertEquals("验证码已发送，请查收~", ShadowToast.getTextOfLatestToast());
		// The code is read back from the store, where the send step recorded it on user 1 as
		// mobile_code.
		type(v, R.id.verify_num_edit, store.user(1).getString("mobile_code"));
		click(v, R.id.next_text);
		assertEquals("验证成功~", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000003", store.user(1).getString("mobile"));
		assertEquals(1, store.user(1).getInt("mobile_auth"));
		// The flag is checked both in the store, as the int 1, and in UserData, as the string "1".
		assertEquals("1", UserData.mobile_auth);
		assertTrue(v.isFinishing());
		Intent form = shadowOf(v).getNextStartedActivity();
		assertEquals(MyDecratedDemandActivity.class.getName(), form.getComponent().getClassName());
		// author_id 2 from the opening intent is carried on to the next screen.
		assertEquals(2, form.getIntExtra("author_id", 0));
	}

	@Test
	public void verifyingTheEmailStoresIt() throws Exception {
		signedIn();
		VerifyEmailActivity v = Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
		type(v, R.id.content_edit, "new@b"); // passes the screen's check, the server refuses it
		click(v, R.id.commit_text);
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		// The rejected address must not reach UserData, and the screen stays open for another try.
		assertNotEquals("new@b", UserData.email);
		assertFalse(v.isFinishing());
		type(v, R.id.content_edit, "new@b.c");
		click(v, R.id.commit_text);
		assertEquals("new@b.c", store.user(1).getString("email"));
		assertEquals("new@b.c", UserData.email);
		assertTrue(v.isFinishing());
	}

	@Test
	public void personalInfoChangesNickThroughTheFieldEditorAndGenderThroughTheWheel() throws Exception {
		signedIn();
		// The info comes from the service as JSON and reaches the screen as its string form in
		// settings_user_infoObj.
		JSONObject info = new UserJsonService(RuntimeEnvironment.getApplication()).getSettingsUserinfo();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonInfoSettingActivity.class).putExtra("settings_user_infoObj",
				info.toString());
		PersonInfoSettingActivity p = Robolectric.buildActivity(PersonInfoSettingActivity.class, open).setup().get();
		assertEquals("Ann", ((TextView) p.findViewById(R.id.nick_text)).getText().toString());

		click(p, R.id.nick_rl);
		Intent edit = shadowOf(p).getNextStartedActivity();
		FieldModifyActivity f = Robolectric.buildActivity(FieldModifyActivity.class, edit).setup().get();
		type(f, R.id.content_edit, "");
		click(f, R.id.rightText);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann", store.user(1).getString("nick")); // an empty nick is not saved
		type(f, R.id.content_edit, "Annie");
		click(f, R.id.rightText);
		assertTrue(f.isFinishing());
		// Feeds FieldModifyActivity's result back to the info screen as the system would on
		// return; the pump that follows lets the screen save the nick.
		shadowOf(p).receiveResult(edit, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		host.pump();
		assertEquals("Annie", ((TextView) p.findViewById(R.id.nick_text)).getText().toString());
		assertEquals("Annie", store.user(1).getString("nick"));

		click(p, R.id.gender_rl);
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) wheel.getContentView().findViewById(R.id.wheelView1)).setCurrentItem(1);
		// Wheel index 1 is shown as 美女 and stored as gender "2".
		wheel.getContentView().findViewById(R.id.right_wheel_img).performClick();
		host.pump();
		assertEquals("美女", ((TextView) p.findViewById(R.id.gender_textview)).getText().toString());
		assertEquals("2", store.user(1).getString("gender"));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutClearsTheUserAndOpensTheMainTabs() throws Exception {
		signedIn();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.logout_text);
		assertNull(UserData.userToken);
		// Logout clears the token both in memory and in UserDataService's saved data.
		assertNull(new UserDataService(RuntimeEnvironment.getApplication()).get("user_token"));
		Intent next = shadowOf(s).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(s.isFinishing());
	}
}
