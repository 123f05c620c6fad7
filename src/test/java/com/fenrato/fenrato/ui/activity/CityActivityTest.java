/*
 * Drives the city chooser against a stubbed backend: a Store built from JSON is served through
 * Host, the activity is set up, and host.pump() runs before the list is read. The config holds one
 * province with Guangzhou, Beijing and twelve generated S-cities, and one type-1 user in 4401. The
 * test counts the list rows, touches the letter index to scroll, then taps the location row while
 * no city is located.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** City choice for the experts lists: hot and all cities from advanced_pro_zone_list, the A-Z index, the GPS row. */
@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {
	/**
	 * Built inside the test and stopped in stop(), so each run gets its own backend.
	 */
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void letterIndexJumpsToItsCitiesAndAnUnlocatedGpsRowPicksNothing() throws Exception {
		StringBuilder many = new StringBuilder();
		String[] s = "苏州,沈阳,三亚,汕头,绍兴,石家庄,韶关,宿迁,遂宁,邵阳,商丘,十堰".split(",");
		// Appends twelve entries with values 3200 to 3211 after the Beijing entry in the same JSON
		// array; for example i=0 gives ",{name:'苏州',value:3200}", and the leading comma keeps the
		// array valid.
		for (int i = 0; i < s.length; i++) many.append(",{name:'").append(s[i]).append("',value:").append(3200 + i).append('}');
		host = new Host(new Store(new JSONObject("{config:{config_city_list:{city_list:[{name:'省',value:44,city_list:["
				+ "{name:'广州',value:4401},{name:'北京',value:1101}" + many + "]}]}},users:[{user_id:2,user_type:1,city_id:4401}]}")));
		// The empty cur_city_name leaves the location row without a city, which the final tap
		// relies on.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("author_user_type", 1)
				.putExtra("cur_city_name", "");
		CityActivity ca = Robolectric.buildActivity(CityActivity.class, in).setup().get();
		host.pump();
		ListView list = (ListView) ca.findViewById(R.id.list_view);
		// 当前城市, 全部, hot: 广州, then A-Z: 北京 (B), 广州 (G), the S cities
		assertEquals(17, list.getAdapter().getCount());
		// Three header rows come first, then Beijing at 3, so position 4 is Guangzhou's A-Z row
		// and carries the G section letter.
		assertTrue(Host.texts(list.getAdapter().getView(4, null, list)).contains("G\n广州"));

		View letters = ca.findViewById(R.id.cityLetterListView);
		// The index has 27 equal slots, so G sits in slot 7 and the touch lands at its vertical
		// middle; with a height of 540, y = 7.5 * 540 / 27 = 150.
		float y = (7 + 0.5f) * letters.getHeight() / 27; // "G" in #, A..Z
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		host.pump();
		// The G touch scrolls the list so that Guangzhou's row at 4 is the first one visible.
		assertEquals(4, list.getFirstVisiblePosition());

		// Row 0 is the current-location row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("当前定位的城市还无数据，请尝试别的城市", ShadowToast.getTextOfLatestToast());
		// No broadcast was sent and the activity stays open, so tapping an unlocated row chose
		// nothing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(ca.isFinishing());
	}
}
