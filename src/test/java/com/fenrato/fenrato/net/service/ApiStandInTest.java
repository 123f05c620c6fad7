package com.fenrato.fenrato.net.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.utils.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** The API stand-in through the app's own service classes: sign-in, creating and listing, refusals, uploads. */
@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {
	private Host host;
	private Store store;
	private final Application app = RuntimeEnvironment.getApplication();

	private void signIn() throws Exception {
		// The Store has one user and topic class 3, the class the test below creates its topic in
		// and then lists.
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'Ann'}],"
				+ "config:{config_topic_class:{class_list:[{value:3,name:'厨房'}]},config_city_list:{city_list:[]}}}"));
		host = new Host(store);
		JSONObject login = new LoginJsonService(app).login("a@b.c", "pw");
		// Later requests carry this ticket; logged out, the same kind of call is refused with an
		// errstr.
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
	}

	@After
	public void stop() {
		// UserData.userToken is static and would carry into the next test, so logout runs before
		// the server stops.
		new UserData(app).logout();
		host.stop();
	}

	@Test
	public void signedInUserCreatesATopicAndAnIdeaBookAndFindsThemListed() throws Exception {
		signIn();
		new TopicJsonService(app).action_topic_create("0", "3", "Tiles?", "My kitchen");
		// The second argument is the class id, 3, matching the class the topic was created in.
		ArrayList<JSONObject> topics = new CommunityJsonService(app).getTopicListOfNavigate(1, 3);
		assertEquals(1, topics.size());
		assertEquals("My kitchen", topics.get(0).getString("title"));
		assertEquals("Ann", topics.get(0).getString("author_nick"));

		UserJsonService u = new UserJsonService(app);
		JSONObject book = u.action_ideabook_create("Ideas").getJSONObject("data").getJSONObject("action_ideabook_create");
		ArrayList<JSONObject> mine = u.getMy_idea_collections();
		assertEquals(1, mine.size());
		assertEquals(book.getInt("col_id"), mine.get(0).getInt("col_id"));
		assertEquals("Ideas", mine.get(0).getString("col_name"));
	}

	@Test
	public void refusedRequestsAnswerWithErrstr() throws Exception {
		signIn();
		// A wrong password still gives a JSON reply, not null, so callers must check for data
		// before reading it.
		JSONObject wrong = new LoginJsonService(app).login("a@b.c", "nope"); // read as LoginActivity does
		assertNull(wrong.optJSONObject("data"));
		assertEquals("用户名或密码错误", wrong.optString("errstr"));

		JSONObject unknown = new TopicJsonService(app).action_topic_create2("1", "0", "99", "reply");
		assertNull(unknown.optJSONObject("data"));
		assertEquals("讨论不存在", unknown.optString("errstr"));
	}

	@Test
	public void headPictureUploadIsServedBackByteForByte() throws Exception {
		signIn();
		byte[] bytes = new byte[3000];
		// The cast wraps modulo 256, and 7 is odd, so 3000 steps reach every byte value. For
		// example, i = 19 gives 133, above 127.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7); // binary, with CR/LF and high bytes
		File f = File.createTempFile("head", ".jpg");
		Files.write(f.toPath(), bytes);

		JSONObject reply = new UploadFileService(app).uploadHeadPic(f.getPath());
		String pic = reply.getJSONObject("data").getJSONObject("settings_user_face_upload").getString("pic");
		// The URL returned by the upload is the one saved as user 1's face, and it is fetched back
		// below.
		assertEquals(pic, store.user(1).getString("face"));
		InputStream in = new URL(pic).openStream();
		assertArrayEquals(bytes, StreamUtil.readStream(in));
		in.close();
		f.delete();
	}
}
