/*
 * Edits a stored decoration demand through its form screen. A verified user with a demand and the
 * city, layout and style configs is seeded, login goes straight through LoginJsonService, and the
 * demand JSON from getSettingsUserinfo is passed as the extra. Each field is changed through its
 * wheel popup or child screen, a picture is uploaded through a pick intent, and the commit is
 * checked field by field in the stored demand.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import apistub.Store;
import kankan.wheel.widget.WheelView;

/** My decoration demand: edit it with the pickers, add a picture, commit it. */
@RunWith(RobolectricTestRunner.class)
public class DemandTest {
	/**
	 * Created in the test and stopped in stop().
	 */
	private Host host;

	@After
	public void stop() {
		// Clears the static UserData fields the test set by hand.
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/** the wheel picker now showing */
	private static View popup() {
		// Each picker opens a new popup, so the most recent one is the picker just opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	/** turns a wheel of that picker to index i, as a scroll would */
	private static void turn(int wheel, int i) {
		((WheelView) popup().findViewById(wheel)).setCurrentItem(i);
	}

	/**
	 * Reads the displayed text of the view with that id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editTheDemandAddAPictureAndCommit() throws Exception {
		// The demand's room 3, hall 2 and bath 1 appear as 3室2厅1卫, and style 1 appears as 北欧.
		Store store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美',mobile_auth:1,"
				+ "demand:{city_id:'4401',community:'天河花园',area:'90',layout_type:1,layout_detail:{room:3,hall:2,bath:1},budget:'15',"
				+ "start_month:'201607',remark:'明亮',style_id_set:[1]}}],config:{"
				+ "config_city_list:{city_list:[{name:'广东',value:44,city_list:[{name:'广州',value:4401},{name:'深圳',value:4403}]}]},"
				+ "config_collection_layout_type:{layout_list:[{name:'平层',value:1},{name:'复式',value:2}]},"
				+ "config_styles:{style_list:[{name:'北欧',value:1},{name:'简约',value:2},{name:'日式',value:3}]}}}"));
		host = new Host(store);
		// Signs in through the login service, not the screen, and copies the ticket and user id
		// into UserData for the calls that follow.
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = "1";
		// what MyFg hands over: settings_user_info's demand_info
		String demand = new UserJsonService(RuntimeEnvironment.getApplication()).getSettingsUserinfo().optJSONObject("demand_info").toString();
		// The demand travels to the form as a JSON string extra.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyDecratedDemandActivity.class).putExtra("decrated_demand_info", demand);
		MyDecratedDemandActivity a = Robolectric.buildActivity(MyDecratedDemandActivity.class, in).setup().get();
		host.pump();
		// city_id 4401 is resolved through the city config to the province name and then the city
		// name.
		assertEquals("广东 广州", text(a, R.id.city_text));
		assertEquals("单层住宅3室2厅1卫", text(a, R.id.huxing_text));
		assertEquals("北欧", text(a, R.id.decorated_style_text));

		a.findViewById(R.id.city_rl).performClick();
		// Index 1 on the city wheel under 广东 is 深圳, saved later as city_id 4403.
		turn(R.id.wheelView2, 1);
		// This image confirms the picker and writes the choice back to the form.
		popup().findViewById(R.id.right_wheel_img).performClick();
		assertEquals("广东 深圳", text(a, R.id.city_text));

		a.findViewById(R.id.huxing_rl).performClick();
		host.pump();
		turn(R.id.wheelView1, 1);
		// Layout index 1 is 复式, and room index 3 gives 4室; the hall and bath wheels are left alone
		// and give 1厅1卫, as asserted.
		turn(R.id.wheelView2, 3);
		popup().findViewById(R.id.right_wheel_img).performClick();
		assertEquals("复式4室1厅1卫", text(a, R.id.huxing_text));

		a.findViewById(R.id.yuji_time_rl).performClick();
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		turn(R.id.wheelView1, 1);
		// Year index 1 is next year and month index 5 is June, so the text reads "年6月" and
		// start_month is saved as next year followed by "06".
		turn(R.id.wheelView2, 5);
		popup().findViewById(R.id.right_wheel_img).performClick();
		assertEquals(nextYear + "年6月", text(a, R.id.yuji_time_text)); // the wheel offers this year and the next

		EditText size = (EditText) a.findViewById(R.id.size_text);
		size.setText("95");
		// Puts the cursor after "95" so the period key would land at the end.
		size.setSelection(2);
		size.onKeyDown(KeyEvent.KEYCODE_PERIOD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD)); // whole square metres only
		((EditText) a.findViewById(R.id.yusuan_text)).setText("20");

		a.findViewById(R.id.decorated_style_rl).performClick();
		// The style row starts the style screen, and its intent is reused both to build that
		// screen and to deliver its result.
		Intent toStyles = shadowOf(a).getNextStartedActivity();
		ChooseDecratedStyleActivity styles = Robolectric.buildActivity(ChooseDecratedStyleActivity.class, toStyles).setup().get();
		host.pump();
		ListView list = (ListView) styles.findViewById(R.id.listview);
		// Position 2 is 日式 in the style config; 北欧 was already chosen, so two styles are now
		// picked.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		styles.findViewById(R.id.rightText).performClick();
		assertEquals(9, shadowOf(styles).getResultCode());
		// The style screen's result code and intent are fed back to the form as they are.
		shadowOf(a).receiveResult(toStyles, 9, shadowOf(styles).getResultIntent());
		// The two names can come in either order.
		assertTrue(text(a, R.id.decorated_style_text).matches("北欧,日式|日式,北欧"));

		File picture = File.createTempFile("house", ".png");
		// Writes the embedded PNG bytes to a temp file so the pick result can point at a real
		// image.
		Files.write(picture.toPath(), java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg=="));
		((LinearLayout) a.findViewById(R.id.img_group)).getChildAt(0).findViewById(R.id.xiangce_img).performClick();
		// The dialog's first item starts an ACTION_PICK request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with the file's URI, which the form then uploads.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.pump();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The upload is stored as one demand picture, and the user's face stays empty.
		assertEquals(1, store.where("demand_pics", "user_id", 1).size());
		assertEquals("", store.user(1).optString("face"));

		a.findViewById(R.id.rightText).performClick();
		host.pump();
		assertEquals("提交成功~", ShadowToast.getTextOfLatestToast());
		JSONObject saved = store.user(1).getJSONObject("demand");
		// The stored demand holds the picker and typed values, while the untouched community keeps
		// its seeded value.
		assertEquals("4403", saved.getString("city_id"));
		// Still "95": the period key was not added.
		assertEquals("95", saved.getString("area"));
		assertEquals("20", saved.getString("budget"));
		assertEquals(2, saved.getInt("layout_type"));
		assertEquals(4, saved.getJSONObject("layout_detail").getInt("room"));
		assertEquals(nextYear + "06", saved.getString("start_month"));
		assertEquals("天河花园", saved.getString("community"));
		assertEquals(2, saved.getJSONArray("style_id_set").length());
		assertTrue(a.isFinishing());
	}
}
