/*
 * Logs in through LoginActivity against a stub store holding one user who has both an email and a
 * mobile. The first attempt uses a wrong password and must show the store's error and keep the
 * screen open. The second uses the mobile number and must fill the static UserData fields and
 * close the screen.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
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

/** Sign-in with account and password on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		// Resets the static GlobalFlag flags, so no state carries into other tests.
		GlobalFlag.fro_tab5_login = GlobalFlag.need_refresh_person_centre = false;
		host.stop();
	}

	@Test
	public void signInFillsUserDataAndClosesAndAWrongPasswordShowsTheErrstr() throws Exception {
		// User 7 has neither mobile_auth nor email_auth set, and the config is empty.
		Store store = new Store(new JSONObject("{users:[{user_id:7,email:'a@b.c',mobile:'13800000001',pwd:'pw',nick:'Ann'}],config:{}}"));
		host = new Host(store);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.user_acount_edit);
		EditText pwd = (EditText) login.findViewById(R.id.user_pwd_edit);

		account.setText("a@b.c");
		pwd.setText("nope");
		login.findViewById(R.id.login_text).performClick();
		host.pump();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The screen stays open after a failed login.
		assertFalse(login.isFinishing());

		// The mobile number is accepted as the account just as the email is.
		account.setText("13800000001");
		pwd.setText("pw");
		login.findViewById(R.id.login_text).performClick();
		host.pump();
		JSONObject user = store.user(7);
		// The session token is the ticket the store saved on user 7 when login succeeded.
		assertEquals(user.getString("ticket"), UserData.userToken);
		assertEquals("7", UserData.userId);
		assertEquals("Ann", UserData.usernick);
		assertEquals("", UserData.mobile_auth); // unverified phone and email are kept empty, as the verify rows test them
		assertEquals("", UserData.email_auth);
		assertTrue(login.isFinishing());
	}
}
