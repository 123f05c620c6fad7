package com.fenrato.fenrato.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.MyApplication;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** The saved user: stored at sign-in, restored at the next start, cleared at logout. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		new UserData(app).logout();
		host.stop();
	}

	@Test
	public void signedInUserIsRestoredOnTheNextStartAndClearedOnLogout() throws Exception {
		host = new Host(new Store(new JSONObject("{users:[{user_id:5,email:'a@b.c',pwd:'pw',nick:'Ann'}],config:{}}")));
		JSONObject in = new LoginJsonService(app).login("a@b.c", "pw").getJSONObject("data").getJSONObject("user_signin_email");
		// as LoginActivity stores it
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("user_id", in.optString("id"));
		m.put("user_token", in.optString("ticket"));
		m.put("user_nick", in.optString("nick"));
		m.put("user_phone", "a@b.c");
		UserDataService uds = new UserDataService(app);
		uds.clearData();
		uds.saveData(m);
		new UserData(app).setUserData();
		assertEquals("5", UserData.userId);
		assertEquals(in.optString("ticket"), UserData.userToken);

		UserData.userToken = null;
		UserData.userId = null;
		((MyApplication) app).onCreate(); // a new start
		assertEquals(in.optString("ticket"), UserData.userToken);
		assertEquals("Ann", UserData.usernick);
		assertNotNull(new UserJsonService(app).my_remind_new_count());

		new UserData(app).logout();
		assertFalse(StringUtil.checkStr(UserData.userToken));
		new UserData(app).setUserData();
		assertFalse(StringUtil.checkStr(UserData.userToken));
		assertNull(UserData.userId);
		assertNull(new UserJsonService(app).my_remind_new_count());
		assertEquals("a@b.c", uds.getUserPhone());
	}
}
