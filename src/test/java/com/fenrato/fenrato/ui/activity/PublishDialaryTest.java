/*
 * Publishes a decoration diary into show home 10, owned by user 1. The test picks a section on a
 * wheel, a date in a DatePickerDialog and content, and hands in pictures through a broadcast. It
 * then checks the stored diary, the upload service intent, the saved picture and the book listing.
 * open() builds a new Host and Store, signs in as o@x, starts the activity with book_id 10 and
 * waits for the config_diary_section field, read by reflection. The second test checks the prompts
 * for a missing date and a missing section, and the refusal when another user saves into the book.
 */
package com.fenrato.fenrato.ui.activity;

import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.data;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.pickOnWheel;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.settle;
import static com.fenrato.fenrato.ui.fragment.CommunityFgTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Store;

/** Publishing a decoration diary into a diary book: section, date, content and a picture. */
@RunWith(RobolectricTestRunner.class)
public class PublishDialaryTest {
	private Host host;
	private Store store;

	@After
	public void stop() {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		host.stop();
	}

	private PublishDialaryActivity open() throws Exception {
		host = new Host(store = data("users:[{user_id:1,email:'o@x',pwd:'pw'},{user_id:2,email:'b@x',pwd:'pw'}],"
				+ "collections:[{col_id:10,col_type:'showhome',author_id:1,col_name:'我家'}]"));
		signIn("o@x", 0);
		PublishDialaryActivity a = Robolectric.buildActivity(PublishDialaryActivity.class, new Intent().putExtra("book_id", 10)).setup().get();
		// the section list comes on a plain thread
		for (long end = System.currentTimeMillis() + 5000; ReflectionHelpers.getField(a, "config_diary_section") == null
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		return a;
	}

	@Test
	public void diaryWithSectionDateContentAndPictureIsSavedUploadedAndListedInTheBook() throws Exception {
		PublishDialaryActivity a = open();
		a.findViewById(R.id.choose_jieduan_ll).performClick();
		pickOnWheel("水电");
		a.findViewById(R.id.choose_time_ll).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so (2024, 2, 7) is 7 March 2024; that is why the texts
		// read "2024年3月7日" and "2024-3-7".
		d.updateDate(2024, 2, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) a.findViewById(R.id.content_edit)).setText("今天开工");
		File png = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		// The broadcast carries two pictures: the real temporary PNG and a path, /x/gone.png, that
		// has no file.
		a.sendBroadcast(new Intent("com.fenrato.fenrato.img.upload.action.action")
				.putExtra("uoload_pic_key", new JSONArray().put(new JSONObject().put("pic", png.getPath())).put(new JSONObject().put("pic", "/x/gone.png")).toString()));
		settle(host);
		GridView grid = (GridView) a.findViewById(R.id.gridview); // the add tile is hidden: the pressed picture goes
		// Position 1 is the second picture, /x/gone.png, and confirming the dialog leaves one
		// picture in the grid.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("阶段：水电", ((TextView) a.findViewById(R.id.jieduan_text)).getText().toString());
		assertEquals("时间：2024年3月7日", ((TextView) a.findViewById(R.id.time_text)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());

		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertTrue(a.isFinishing());
		JSONObject diary = store.find("diaries", "col_id", 10);
		// The wheel label 水电 is saved as its section value "2".
		assertEquals("2", diary.optString("section"));
		assertEquals("2024-3-7", diary.optString("post_date"));
		assertEquals("今天开工", diary.optString("content"));

		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadFileIntentService.class.getName(), upload.getComponent().getClassName());
		// The removed picture must not be in the list handed to the upload service.
		assertTrue(!upload.getStringExtra("uoload_pic_key").contains("gone.png"));
		Robolectric.buildService(UploadFileIntentService.class, upload).create().startCommand(0, 1);
		// Sleeps without pumping, for at most five seconds, until a diary_pics row with the new
		// diary's id appears.
		for (long end = System.currentTimeMillis() + 5000; store.find("diary_pics", "diary_id", diary.opt("diary_id")) == null
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The saved picture path must contain /files/up.
		assertTrue(store.find("diary_pics", "diary_id", diary.opt("diary_id")).optString("pic").contains("/files/up"));

		// The book page is opened afresh for col_id 10 and must list the new diary's text.
		CollectionDiariesActivity book = Robolectric.buildActivity(CollectionDiariesActivity.class, new Intent().putExtra("col_id", 10)).setup().get();
		settle(host);
		assertTrue(Host.texts(book.getWindow().getDecorView()).contains("今天开工"));
	}

	@Test
	public void dateAndSectionAreAskedForAndARefusedDiaryShowsTheServerText() throws Exception {
		PublishDialaryActivity a = open();
		// With nothing chosen, the date is asked for before the section.
		a.findViewById(R.id.rightText).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.choose_time_ll).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog button answers through its handler
		a.findViewById(R.id.rightText).performClick();
		assertEquals("请选择阶段", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.choose_jieduan_ll).performClick();
		pickOnWheel("设计");

		signIn("b@x", 0); // someone else's diary book
		a.findViewById(R.id.rightText).performClick();
		settle(host);
		assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
		// After the refusal the activity stays open and no diary row is written.
		assertTrue(!a.isFinishing() && store.list("diaries").isEmpty());
	}
}
