/*
 * Drives the app from WelcomeActivity to MainActivity in one test. It waits until the welcome
 * screen has started its next activity, then checks that a service phone setting was stored and
 * that exactly one file sits in the welcome folder on external storage. It then follows into
 * MainActivity, waits for the film fragment's adapter to fill, and prints the screen, the ten film
 * names and each tab's views.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.obderex.fragment.YingshiFragment;
import com.obderex.util.AppSettings;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The start: welcome screen (config, welcome image) on to the main screen with the film list; prints each screen. */
public class StartTest extends AppTest {

	@Test
	public void startsFromWelcomeToTheFilmList() throws Exception {
		final WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// The setting and image checks below are made only after the welcome screen queues its
		// next activity, so they rely on having waited this long.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		assertTrue(AppSettings.getPrefString(welcome, "service_phone", null) != null);
		String[] image = new File(Environment.getExternalStorageDirectory(), "welcome").list();
		assertEquals(1, image.length);
		System.out.println("[WelcomeActivity] 欢迎图片 welcome/" + image[0]);

		final MainActivity main = follow(welcome, MainActivity.class);
		// Tag "0" is the tag under which MainActivity holds the film fragment; the cast fails if
		// another fragment sits there.
		final YingshiFragment films = (YingshiFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return films.yingshiAdapter.getCount() > 0;
			}
		});
		// Ten rows are expected once the first load has put anything in the adapter.
		assertEquals(10, films.yingshiAdapter.getCount());
		System.out.println("[MainActivity 影视] " + shows(main.getWindow().getDecorView()));
		for (int i = 0; i < films.yingshiAdapter.getCount(); i++) {
			System.out.println("  影片 " + ((Map<?, ?>) films.yingshiAdapter.getItem(i)).get("movie_name"));
		}
		int[] tabs = { R.id.serachlayout, R.id.fenxianglayout, R.id.gerenlayout };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
			System.out.println("[MainActivity " + main.getResources().getResourceEntryName(tab) + "] " + shows(main.getWindow().getDecorView()));
		}
	}
}
