package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** Asking about a picture: a topic in the configured photo class (config_defined_str.TOPIC_CONFIG). */
@RunWith(RobolectricTestRunner.class)
public class AskToPicTest {
	private Host host;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	@Test
	public void questionNeedsATitleAndIsPublishedInThePhotoClass() throws Exception {
		Store store = data("users:[{user_id:1,email:'o@x',pwd:'pw'}]");
		host = new Host(store);
		signIn("o@x", 0);
		AskToPicActivity a = Robolectric.buildActivity(AskToPicActivity.class).setup().get();
		((EditText) a.findViewById(R.id.content_edit)).setText("这是什么砖");
		a.findViewById(R.id.rightText).performClick();
		assertEquals("请输入标题~", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.title_edit)).setText("求地砖型号");
		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals("提问发表成功~", ShadowToast.getTextOfLatestToast());
		JSONObject t = store.find("topics", "title", "求地砖型号");
		assertEquals("9 这是什么砖 1", t.opt("class_id") + " " + t.opt("content") + " " + t.opt("author_id"));
	}
}
