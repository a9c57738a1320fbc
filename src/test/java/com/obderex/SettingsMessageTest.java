/*
 * Exercises the mine tab's message centre, the banner's web page, feedback, settings and about,
 * push delivery and crash-log upload, all against the test server. main() opens the main screen
 * and waits until the film list has rows and the "activity" preference is not empty, so callers
 * get a loaded home screen. The crash tests throw on a separate thread so that the installed
 * ExceptionHandler writes a log file and stores its path under "excep". The next main() start
 * uploads that file and clears the preference, or keeps the path when the file is gone. logged
 * searches the log lines captured by Robolectric.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.base.MyApplication;
import com.obderex.exception.ExceptionHandler;
import com.obderex.fragment.YingshiFragment;
import com.obderex.util.AppSettings;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** System messages, feedback, settings and about, push messages, crash-log upload. */
public class SettingsMessageTest extends AppTest {

	/** The main screen with its film list loaded. */
	private MainActivity main() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		// Tag "0" holds the home film fragment, cast here to YingshiFragment.
		final YingshiFragment films = (YingshiFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return films.yingshiAdapter.getCount() > 0 && AppSettings.getPrefString(main, "activity", "").length() > 0;
			}
		});
		return main;
	}

	private static boolean logged(String tag, String text) {
		// Matches on a substring, so a partial message such as a prefix is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void messagesFromTheMineTab() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.gerenlayout).performClick();
		// Lets the tab switch settle before the message entry is clicked. While logged out, that
		// click opens login.
		idle();
		main.findViewById(R.id.xiaoxi).performClick();
		started(main, LoginActivity.class);

		login("13800000001", "12345678");
		// After login, the same entry opens the message list instead.
		main.findViewById(R.id.xiaoxi).performClick();
		final SystemMsgActivity msgs = follow(main, SystemMsgActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
			}
		});
		// The expected text lists the screen's visible texts separated by " | ", so the title and
		// the row's summary are checked in one string.
		assertTrue(shows(msgs.getWindow().getDecorView()).contains("消息中心 | 系统维护通知 | 本周六凌晨2点至4点系统维护"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		SystemDetaildActivity detail = follow(msgs, SystemDetaildActivity.class);
		// The detail shows the full message, including its leading spaces.
		assertEquals("返回 | 系统维护通知 |    本周六凌晨2点至4点系统维护，期间可能无法播放，敬请谅解。 |",
				shows(detail.getWindow().getDecorView()));
	}

	@Test
	public void bannerOpensItsWebPage() throws Exception {
		final MainActivity main = main();
		main.findViewById(R.id.serachlayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
				// The pager may not exist until the tab is built, so a missing view counts as not
				// ready yet.
				return pager != null && pager.getChildCount() > 0;
			}
		});
		((ViewPager) main.findViewById(R.id.vp)).getChildAt(0).performClick();
		SysMsgWebActivity web = follow(main, SysMsgWebActivity.class);
		assertEquals("暑期影展开幕", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView webView = (WebView) web.findViewById(R.id.webView);
		assertEquals(server.getUrl() + "page/sample.html", shadowOf(webView).getLastLoadedUrl());
		View bar = web.findViewById(R.id.webview_pb);
		// Progress events are fed straight to the WebChromeClient: the bar shows at 40 and hides
		// at 100.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// a link followed in the page: back goes back to the banner's page, then leaves
		shadowOf(webView).pushEntryToHistory(server.getUrl() + "page/sample.html");
		shadowOf(webView).pushEntryToHistory(server.getUrl() + "page/empty.html");
		// The first back press moves back within the WebView and keeps the activity open. The
		// second finishes it.
		web.onBackPressed();
		assertEquals(server.getUrl() + "page/sample.html", webView.getUrl());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void feedbackIsStored() throws Exception {
		login("13800000002", "12345678");
		SettingActivity setting = start(SettingActivity.class, null);
		setting.findViewById(R.id.fankui).performClick();
		final FanKuiActivity fankui = follow(setting, FanKuiActivity.class);
		// An empty submit only raises the toast "content cannot be empty", and nothing reaches the
		// server.
		fankui.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空！", toast());

		((EditText) fankui.findViewById(R.id.editText)).setText("希望增加 字幕&下载");
		fankui.findViewById(R.id.submit).performClick();
		waitFor(finishing(fankui));
		assertEquals("反馈成功", toast());
		assertEquals(1, server.feedback().size());
		JSONObject stored = server.feedback().get(0);
		// The stored content has the space removed while & survives, and it belongs to member 2,
		// who is logged in.
		assertEquals("希望增加字幕&下载", stored.getString("content"));
		assertEquals("2", stored.getString("member_id"));
	}

	@Test
	public void settingsEntriesAndAbout() throws Exception {
		start(WelcomeActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The welcome screen is started only so that service_phone gets written. The about
				// text below includes the service contact lines.
				return pref("service_phone") != null;
			}
		});
		SettingActivity setting = start(SettingActivity.class, null);
		// While logged out, the exit entry is hidden and both the feedback and update entries lead
		// to login.
		assertEquals(View.GONE, setting.findViewById(R.id.exit).getVisibility());
		int[] entries = { R.id.fankui, R.id.gengxin };
		for (int entry : entries) {
			setting.findViewById(entry).performClick();
			started(setting, LoginActivity.class);
		}
		setting.findViewById(R.id.about).performClick();
		AboutActivity about = follow(setting, AboutActivity.class);
		// The 返回 prefix is stripped, so the check starts at the title.
		assertEquals("关于 | 影视分享 | 版本：1.0 | 客服邮箱：service@obderex.example\n客服电话：400-800-1234\n客服微信：obderex_kefu\n\n"
				+ "免责声明：\n本应用中的影片均由用户分享，版权归原作者所有，如有侵权请联系客服删除。 |",
				shows(about.getWindow().getDecorView()).replace("返回 | ", ""));

		login("13800000003", "12345678");
		SettingActivity in = start(SettingActivity.class, null);
		// Once logged in, the update entry opens GengXingActivity instead of login.
		in.findViewById(R.id.gengxin).performClick();
		started(in, GengXingActivity.class);
	}

	@Test
	public void pushOpensFilmOrMessages() throws Exception {
		MainActivity main = main();
		// The push client logs its register result, code 0, under the application tag by the time
		// the main screen has loaded.
		assertTrue(logged(MyApplication.TAG, "onCommandResult: register 0"));
		YingshiFragment films = (YingshiFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		// Nothing has been launched yet, so each later started activity comes from a push.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Each row gives the delivery kind, id, type and expected activity. Type 0 by pass-through
		// opens film 2's detail, and type 1 by click opens the message list.
		String[][] pushes = { { MiPushClient.KIND_PASS_THROUGH, "2", "0", ".MovieDetailActivityNew" },
				{ MiPushClient.KIND_CLICKED, "9", "1", ".SystemMsgActivity" } };
		for (String[] push : pushes) {
			// The payload is JSON of id and type, for example {"id":"2","type":"0"}.
			MiPushClient.deliver(main, push[0], "{\"id\":\"" + push[1] + "\",\"type\":\"" + push[2] + "\"}");
			final String id = push[1];
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The push is first stored in the push_id and push_type preferences. The
					// screen acts on it only when the list reloads.
					return id.equals(pref("push_id"));
				}
			});
			assertEquals(push[2], pref("push_type"));
			// Refreshing the film list is what makes the stored push launch its target.
			films.onRefresh();
			waitFor(starts(main));
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(push[3], started.getComponent().getShortClassName());
			if (push[2].equals("0")) {
				assertEquals("2", started.getStringExtra("movie_id"));
				assertEquals("", pref("push_type")); // opened once, not on every later load
			}
		}
	}

	@Test
	public void crashReportIsUploadedOnNextStart() throws Exception {
		// The handler is already the default when the test begins.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		crash("播放器状态异常");
		final String path = pref("excep");
		assertTrue(new File(path).exists());

		// Starting the main screen uploads the log, and success sets excep to an empty string.
		main();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pref("excep").length() == 0;
			}
		});
		assertEquals(1, server.crashLogs().size());
		// The upload carries the stack trace, with the exception class and its message.
		assertTrue(server.crashLogs().get(0).contains("java.lang.IllegalStateException: 播放器状态异常"));
	}

	@Test
	public void failedCrashUploadKeepsThePath() throws Exception {
		crash("解码失败");
		String path = pref("excep");
		// Deleting the file makes the upload fail. The handler then logs 捕获异常--- under tag "TAG",
		// and excep keeps the same path.
		assertTrue(new File(path).delete());

		main();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logged("TAG", "捕获异常---");
			}
		});
		assertEquals(path, pref("excep"));
		assertTrue(server.crashLogs().isEmpty());
	}

	/** An uncaught exception on a thread of the app. */
	private static void crash(final String text) throws Exception {
		// Throwing on a new thread reaches the default uncaught handler without failing the test
		// thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException(text);
			}
		});
		t.start();
		// Joining waits until the handler has run, so the path is stored before excep is read.
		t.join();
		assertFalse(pref("excep") == null);
	}
}
