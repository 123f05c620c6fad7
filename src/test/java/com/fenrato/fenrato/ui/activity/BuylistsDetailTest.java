package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.pickOnWheel;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.Store;

/** Adding an item to a buy list and removing one, as the owner of the book (AlbumColDetailActivity's extras). */
@RunWith(RobolectricTestRunner.class)
public class BuylistsDetailTest {
	private Host host;
	private Store store;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	private BuylistsDetailActivity open(JSONObject item) throws Exception {
		host = new Host(store = data("users:[{user_id:1,email:'o@x',pwd:'pw'}],"
				+ "collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'我家'}],"
				+ "diaries:[{diary_id:5,col_id:10,author_id:1,content:'买砖',post_date:'2024-3-7'}],"
				+ "buylist_details:[{detail_id:1,col_id:10,cat:'2',name:'沙发',price:'3000',amount:'1',unit:'张'}]"));
		signIn("o@x", 0);
		Intent in = new Intent().putExtra("buylist_id", 10).putExtra("col_id", 10).putExtra("isedit", true);
		if (item != null) in.putExtra("jsonObject", item.toString());
		BuylistsDetailActivity a = Robolectric.buildActivity(BuylistsDetailActivity.class, in).setup().get();
		settle(host);
		return a;
	}

	private static void type(BuylistsDetailActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void itemWithTypeFromTheCategoryListIsAddedToTheBuyList() throws Exception {
		BuylistsDetailActivity a = open(null);
		a.findViewById(R.id.type_rl).performClick();
		settle(host);
		pickOnWheel("建材");
		type(a, R.id.name_edit, "瓷砖");
		type(a, R.id.brand_edit, "马可波罗");
		type(a, R.id.price_edit, "80");
		type(a, R.id.unit_edit, "片");
		type(a, R.id.amount_edit, "30");
		a.findViewById(R.id.checkbox3).performClick();
		a.findViewById(R.id.checkbox1).performClick(); // 强烈推荐 can be chosen again, and alone
		assertTrue(a.findViewById(R.id.checkbox1).isSelected() && !a.findViewById(R.id.checkbox3).isSelected());
		a.findViewById(R.id.checkbox3).performClick();
		a.findViewById(R.id.photo_img_rl).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 从相册选择
		File png = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		a.findViewById(R.id.diary_unit_rl).performClick();
		CollectionDiariesActivity diaries = Robolectric.buildActivity(CollectionDiariesActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
		settle(host);
		ListView list = (ListView) diaries.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		diaries.findViewById(R.id.rightText).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(diaries).getResultCode(), shadowOf(diaries).getResultIntent());
		settle(host);
		assertEquals("建材", ((TextView) a.findViewById(R.id.type_text)).getText().toString());
		assertEquals("2400.0片", ((TextView) a.findViewById(R.id.total_price_edit)).getText().toString());

		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals(19, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		JSONObject d = store.find("buylist_details", "name", "瓷砖");
		assertEquals("1", d.optString("cat"));
		assertEquals("马可波罗", d.optString("brand_name"));
		assertEquals("1", d.optString("ratings"));
		assertEquals(10, d.optInt("col_id"));
		assertEquals("5", d.optString("diary_id"));
		assertTrue(d.optString("pic"), d.optString("pic").contains("/files/up"));
	}

	@Test
	public void ownerRemovesAnItem() throws Exception {
		BuylistsDetailActivity a = open(new JSONObject("{detail_id:1,name:'沙发',buy_type:2,cat:'2',ratings:'1'}"));
		assertEquals("家具", ((TextView) a.findViewById(R.id.type_text)).getText().toString());
		assertTrue(!a.findViewById(R.id.checkbox1).isSelected() && a.findViewById(R.id.checkbox3).isSelected()); // 推荐 alone
		a.findViewById(R.id.del_buylist_text).performClick();
		settle(host);
		assertEquals(19, shadowOf(a).getResultCode());
		assertNull(store.find("buylist_details", "detail_id", 1));
	}
}
