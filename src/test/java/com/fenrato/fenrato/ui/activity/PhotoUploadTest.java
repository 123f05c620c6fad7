/*
 * Covers picture uploads in three tests: device pictures picked into album 2, the demand pictures
 * page (list, delete, add), and UploadFileIntentService saving one diary picture. Device pictures
 * are made by inserting MediaStore rows and writing PNG to the file path the provider gives back.
 * Services are never run on their own. Each test takes the intent from getNextStartedService, runs
 * it through buildService, and then uses until() to pump the host until the expected state shows
 * up. Before each test, start() seeds the Store and logs in as user 1.
 */
package com.fenrato.fenrato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;
import com.fenrato.fenrato.ui.service.UploadPhotosService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import apistub.Store;

/** Photo uploads: device pictures picked into an album, and the demand pictures page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	/**
	 * Used only as the contents of every picture file the tests write.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==");
	private Host host;
	private Store store;

	@Before
	public void start() throws Exception {
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'小美'}],"
				+ "collections:[{col_id:2,col_type:'showhome',author_id:1,col_name:'我家的新房'}],diaries:[{diary_id:4,col_id:2,author_id:1}],"
				+ "photos:[{photo_id:1,pic:'/files/p1.png',author_id:1,col_id:2}],col_items:[{id:1,col_id:2,photo_id:1,user_id:1}],"
				+ "demand_pics:[{id:1,user_id:1,pic:'/files/d1.png'},{id:2,user_id:1,pic:'/files/d2.png'}],"
				+ "config:{config_city_list:{city_list:[]}}}"));
		host = new Host(store);
		JSONObject login = new LoginJsonService(RuntimeEnvironment.getApplication()).login("a@b.c", "pw");
		UserData.userToken = login.getJSONObject("data").getJSONObject("user_signin_email").getString("ticket");
		UserData.userId = "1";
	}

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	/**
	 * Pumps at most 30 times and stops early once the condition holds. It never fails by itself;
	 * the assertions after it report a condition that never came true.
	 */
	private void until(BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) host.pump();
	}

	/**
	 * Builds a fresh cell for the position with getView and passes the position as the row id too.
	 */
	private static void tap(GridView g, int position) {
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	/** n pictures on the device */
	private static void devicePictures(int n) throws Exception {
		ContentResolver device = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "house" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Cursor c = device.query(device.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(0)); // the provider's file
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), PNG);
			c.close();
		}
	}

	@Test
	public void devicePicturesPickedIntoAnAlbumAreUploaded() throws Exception {
		devicePictures(2);
		Intent toAlbum = new Intent(RuntimeEnvironment.getApplication(), AlbumColDetailActivity.class).putExtra("col_id", 2);
		AlbumColDetailActivity album = Robolectric.buildActivity(AlbumColDetailActivity.class, toAlbum).setup().get();
		host.pump();
		album.findViewById(R.id.add_text).performClick();
		// Item 0 of the add dialog leads to the picker activity, taken next from the album's
		// started intents.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toPick = shadowOf(album).getNextStartedActivity();
		AlbumPicShowActivity pick = Robolectric.buildActivity(AlbumPicShowActivity.class, toPick).setup().get();
		host.pump();
		GridView grid = (GridView) pick.findViewById(R.id.img_albunm_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 0);
		tap(grid, 1);
		// Here del_checked_img confirms the two picks. The result is a started
		// UploadPhotosService, not a deletion.
		pick.findViewById(R.id.del_checked_img).performClick();
		host.pump();

		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadPhotosService.class.getName(), upload.getComponent().getClassName());
		// Flags 0 and start id 1.
		Robolectric.buildService(UploadPhotosService.class, upload).create().startCommand(0, 1);
		final View status = album.findViewById(R.id.upload_img_status_root);
		// Album 2 starts with one col_item. Two uploads make 3, and the status bar hides once they
		// finish.
		until(() -> store.where("col_items", "col_id", 2).size() == 3 && status.getVisibility() == View.GONE);
		assertEquals(3, store.where("col_items", "col_id", 2).size());
		assertEquals(3, store.where("photos", "col_id", 2).size());
		assertEquals(View.GONE, status.getVisibility());
		final LinearLayout shown = (LinearLayout) album.findViewById(R.id.view_group_cotent1);
		until(() -> shown.getChildCount() == 3);
		assertEquals(3, shown.getChildCount()); // the new photos appear
	}

	@Test
	public void demandPicturesListAndDeleteTheChecked() throws Exception {
		String pics = "[{id:1,pic:'/files/d1.png'},{id:2,pic:'/files/d2.png'}]"; // as the demand page hands them over
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class).putExtra("jsonArrayImgStr", pics);
		PhotoDetailActivity a = Robolectric.buildActivity(PhotoDetailActivity.class, in).setup().get();
		host.pump();
		assertEquals("共 2 张", ((TextView) a.findViewById(R.id.text)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.img_albunm_gridview);
		assertEquals(3, grid.getAdapter().getCount()); // the take-photo cell first
		// rightText turns on check mode, so position 0 is now picture id 1. After the delete, the
		// count of 1 matches the one picture left.
		a.findViewById(R.id.rightText).performClick();
		tap(grid, 0);
		a.findViewById(R.id.del_checked_img).performClick();
		host.pump();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.list("demand_pics").size());
		assertEquals(2, store.list("demand_pics").get(0).optInt("id"));
		assertEquals(1, grid.getAdapter().getCount());

		devicePictures(1); // the add cell: a picked picture is uploaded to the demand and shown
		// Turning check mode off again puts the add cell back at position 0.
		a.findViewById(R.id.rightText).performClick();
		tap(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlbumPicShowActivity pick = Robolectric.buildActivity(AlbumPicShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		host.pump();
		tap((GridView) pick.findViewById(R.id.img_albunm_gridview), 0);
		pick.findViewById(R.id.del_checked_img).performClick();
		host.pump();
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UploadFileIntentService.class, upload).create().startCommand(0, 1);
		// One remaining picture plus one uploaded gives 2 demand_pics. The grid shows 3 because
		// the add cell counts too.
		until(() -> grid.getAdapter().getCount() == 3);
		assertEquals(2, store.list("demand_pics").size());
		assertEquals(3, grid.getAdapter().getCount()); // the add cell and both pictures
	}

	@Test
	public void uploadFileIntentServiceSendsEachPictureWithTheId() throws Exception {
		File f = File.createTempFile("diary", ".png");
		Files.write(f.toPath(), PNG);
		// what PublishDialaryActivity puts once its diary is created
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UploadFileIntentService.class)
				.putExtra("uoload_pic_key", new JSONArray().put(new JSONObject().put("pic", f.getPath())).toString())
				.putExtra("uploadUrl", "action_diary_pic_upload").putExtra("topic_id", 4).putExtra("id_key", "diary_id");
		Robolectric.buildService(UploadFileIntentService.class, in).create().startCommand(0, 1);
		until(() -> store.list("diary_pics").size() == 1);
		assertEquals(4, store.list("diary_pics").get(0).optInt("diary_id"));
	}
}
