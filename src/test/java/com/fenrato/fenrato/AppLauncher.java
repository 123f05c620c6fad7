package com.fenrato.fenrato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: does the host's part. Starts the API stand-in with a data file (-Ddata=..., default the
 * sample), launches SplashActivity as the launcher intent would, lets its three seconds pass, and prints
 * the text on screen for each of MainTabActivity's five tabs. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Host host = Host.withData(System.getProperty("data", "stubs/data/sample.json"));
		System.out.println("API stand-in at " + host.server.base());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		host.pump();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
			host.pump();
			System.out.println("===== tab " + i + ": " + tabs.getCurrentTabTag() + " =====");
			System.out.print(Host.texts(main.getWindow().getDecorView()));
		}
		host.stop();
	}
}
