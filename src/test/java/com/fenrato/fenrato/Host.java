package com.fenrato.fenrato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import apistub.ApiServer;
import apistub.Store;

/** Test side of the host: the API stand-in on this machine, and a pump for the app's background work. */
public class Host {
	public final ApiServer server;
	private final PausedExecutorService bg = new PausedExecutorService();

	public Host(Store store) {
		server = new ApiServer(store);
		server.start(0);
		System.setProperty("fenrato.api", server.base());
		ShadowPausedAsyncTask.overrideExecutor(bg);
	}

	public static Host withData(String file) throws Exception {
		return new Host(Store.load(new File(file)));
	}

	/** Runs queued AsyncTasks and main-looper messages until both stay empty for a moment. */
	public void pump() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
			boolean work = bg.runAll() > 0 | !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			if (work) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The text of each visible TextView under v, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public void stop() {
		server.stop();
	}
}
