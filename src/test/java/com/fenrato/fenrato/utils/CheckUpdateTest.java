/*
 * Serves a version through the Store's config check_global_android and checks what MainTabActivity
 * and SettingActivity do with it. A newer version brings an alert at start, with the version in
 * its title and the description as its message. The same version shows nothing at start, and a
 * toast when the check is made from settings. until exists because the check finishes off the main
 * thread.
 */
package com.fenrato.fenrato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apistub.Store;

/** The version check: a newer version on the server offers the update; the same version does not. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	private void serve(String ver) throws Exception {
		// The version and description are put into the server's config, and the url is empty.
		host = new Host(new Store(new JSONObject("{users:[],config:{check_global_android:{ver:'" + ver + "',desc:'修复了一些问题',url:''}}}")));
	}

	/** the check runs on its own thread */
	private void until(BooleanSupplier done) {
		// Pumps the host at most 10 times and stops as soon as the condition holds; if it never
		// holds, the assertion that follows fails instead of waiting forever.
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) host.pump();
	}

	@Test
	public void startingTheAppOffersANewerVersion() throws Exception {
		serve("1.5");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The title is the fixed text followed by the served version.
		assertEquals("发现新版本 1.5", shadowOf(d).getTitle().toString());
		assertEquals("修复了一些问题", shadowOf(d).getMessage().toString());
	}

	@Test
	public void theSameVersionIsSilentAtStartAndToldInSettings() throws Exception {
		// The tests expect 1.4 to count as the current version and 1.5 as a newer one.
		serve("1.4");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		host.pump();
		// No alert and no toast: a start-up check that finds no newer version says nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings button runs the same check by hand.
		settings.findViewById(R.id.upgrade_app_text).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		// The result is shown only as a toast; no alert opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
