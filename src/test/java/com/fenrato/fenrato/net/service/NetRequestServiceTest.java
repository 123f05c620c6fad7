package com.fenrato.fenrato.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.db.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** The request rules every service rests on: the cache flag, the failure answer, the login ticket. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestServiceTest {
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		new UserData(app).logout();
		host.stop();
	}

	@Test
	public void cacheFlagAnswersFromTheLastGoodReplyAndFailuresGiveNull() throws Exception {
		Store store = new Store(new JSONObject("{users:[{user_id:1,nick:'A'}],config:{config_topic_class:{class_list:[{value:907,name:'K'}]}},"
				+ "topics:[{topic_id:1,class_id:907,title:'T1',author_id:1}]}"));
		host = new Host(store);
		CommunityJsonService s = new CommunityJsonService(app);
		// InspirationFg's pattern: the stored copy first (none yet), then the network
		s.setNeedCach(true);
		// With the cache flag on and nothing stored yet, the answer is null rather than a network
		// call.
		assertNull(s.getTopicListOfNavigate(1, 907));
		s.setNeedCach(false);
		assertEquals(1, s.getTopicListOfNavigate(1, 907).size());

		store.table("topics").put(new JSONObject("{topic_id:2,class_id:907,title:'T2',author_id:1}"));
		s.setNeedCach(true);
		// Topic 2 is on the server now, but the cached answer still holds one topic. The flag
		// reads the last good reply, not the server.
		assertEquals(1, s.getTopicListOfNavigate(1, 907).size());
		s.setNeedCach(false);
		assertEquals(2, s.getTopicListOfNavigate(1, 907).size());

		// An unknown action gets a 404, and requestData turns that into null.
		assertNull(new NetRequestService(app).requestData("GET", "no_such_action", null, false)); // 404
		host.stop();
		// A failed call gives null and leaves the stored reply alone, so the cache still answers
		// with the two topics from the last good call.
		assertNull(s.getTopicListOfNavigate(1, 907)); // unreachable
		s.setNeedCach(true);
		assertEquals(2, s.getTopicListOfNavigate(1, 907).size());
	}

	@Test
	public void theTicketGoesWithEveryRequest() throws Exception {
		host = new Host(new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw'},{user_id:2,nick:'B'}],"
				+ "letters:[{id:1,from_user_id:2,to_user_id:1,content:'hi',create_time:'2020-01-01 10:00:00',read:0}],config:{}}")));
		JSONObject login = new LoginJsonService(app).login("a@b.c", "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserJsonService u = new UserJsonService(app);
		JSONObject dialog = u.my_letter_dialog(2, 1).getJSONObject("data").getJSONObject("my_letter_dialog");
		assertEquals("hi", dialog.getJSONArray("messages").getJSONObject(0).getString("content"));

		new UserData(app).logout();
		// The same service object is refused after logout, so the ticket is read for each request,
		// not when the service is built.
		JSONObject refused = u.my_letter_dialog(2, 1);
		assertNull(refused.optJSONObject("data"));
		assertEquals("请先登录", refused.optString("errstr"));
	}
}
