/*
 * Exercises ImageLoad's two caches. A picture is fetched from the host's /files/ and shown; after
 * the host stops it is served from memory; after memory is cleared it comes from disk; and after
 * both caches are cleared it is not shown at all. load sets a fresh ImageView through loadImg and
 * runs the main looper until a drawable appears or the wait runs out.
 */
package com.selnerel.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenrato.fenrato.Host;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

/** Pictures from the server's /files/ into an ImageView, kept in memory and on disk. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		host.stop();
	}

	/** the loader's threads post the result to the main looper; run it until the picture shows */
	private static ImageView load(ImageLoad loader, String url, long waitMs) throws Exception {
		ImageView v = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadImg(v, url, 0);
		// With waitMs of 0 the loop never runs, so the memory-cache check passes only if loadImg
		// sets the picture before returning.
		for (long end = System.currentTimeMillis() + waitMs; v.getDrawable() == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return v;
	}

	@Test
	public void pictureIsShownThenServedFromMemoryAndDiskUntilCleared() throws Exception {
		host = new Host(new Store(new JSONObject("{config:{}}")));
		ImageLoad loader = new ImageLoad(app);
		loader.setNeedLoad(true);
		// A new file name on each run keeps a disk copy left by an earlier run from serving the
		// first load.
		String url = host.server.base() + "files/wall_" + System.nanoTime() + ".png";

		assertNotNull(load(loader, url, 10000).getDrawable());
		assertTrue(loader.isExist(url));

		// With the server stopped, every later picture has to come from one of the caches.
		host.stop();
		ImageView fromMemory = load(loader, url, 0);
		// 120 is the width of the solid picture that ApiServer generates for an unknown .png under
		// /files/.
		assertEquals(120, ((BitmapDrawable) fromMemory.getDrawable()).getBitmap().getWidth());

		loader.clearCachBitmap();
		assertNotNull(load(loader, url, 10000).getDrawable()); // from disk

		loader.clearDiskCachBitmap();
		loader.clearCachBitmap();
		assertFalse(loader.isExist(url));
		// Both caches are empty and the server is down, so after a one-second wait the view still
		// has no drawable.
		assertNull(load(loader, url, 1000).getDrawable());
	}
}
