package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.server.BackendServer;
import com.obderex.util.AppSettings;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the stand-in server (stubs/server) on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
	protected BackendServer server;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** Each test gets a stand-in server fresh from its seed. */
	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		online();
	}

	/** Points the app at a port where no server listens, as when the network is down. */
	protected static void offline() {
		System.setProperty("obderex.server", "http://127.0.0.1:1/");
	}

	/** Points the app at the stand-in server again. */
	protected void online() {
		System.setProperty("obderex.server", server.getUrl());
	}

	@After
	public void destroyScreens() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> c = controllers.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		server.stop();
	}

	/** Logs in through the login screen as a user would (seed members: 13800000001..3, password 12345678). */
	protected void login(String phone, String password) throws Exception {
		login(start(LoginActivity.class, null), phone, password);
	}

	/** Logs in on the given login screen, then closes it so that replies reach the screens below it. */
	protected void login(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		waitFor(finishing(login));
		close(login);
	}

	/** Asks the stand-in server directly, as another client would, to see what it holds. */
	protected JSONObject ask(String path, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(params.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The last toast's text, also of the app's own styled ones (CustomToast). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_message);
		return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static Callable<Boolean> toastIs(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(toast());
			}
		};
	}

	/** Starts a screen as the system would, with the given intent (or none). */
	protected <A extends Activity> A start(Class<A> cls, Intent intent) {
		ActivityController<A> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		return c.setup().get();
	}

	/** Leaves a screen (back): it is paused, stopped and destroyed, so that replies reach the screen below it. */
	protected void close(Activity a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a && !a.isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Opens a screen and leaves it while the stand-in is held busy (it answers under its store's lock), then lets the replies come. */
	protected void leftBeforeReplies(Class<? extends Activity> cls, Intent intent) throws Exception {
		Field store = BackendServer.class.getDeclaredField("store");
		store.setAccessible(true);
		synchronized (store.get(server)) {
			close(start(cls, intent));
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** Comes back to a screen: it is paused and resumed. */
	protected void resume(Activity a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
	}

	/** The screen that the given one asked for last (not started, so replies still reach the given one). */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the screen that the given one asked for last, and checks its class. */
	protected <A extends Activity> A follow(Activity from, Class<A> cls) {
		return start(cls, started(from, cls));
	}

	/** Opens a film's detail and waits for its mv_details? reply. */
	protected MovieDetailActivityNew detail(String movieId) throws Exception {
		return loaded(start(MovieDetailActivityNew.class, new Intent().putExtra("movie_id", movieId)));
	}

	protected static MovieDetailActivityNew loaded(final MovieDetailActivityNew detail) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.jianjieFragment.author_id != null;
			}
		});
		return detail;
	}

	/** Runs the main looper, moving the clock on, until the condition holds (replies come from HttpUtils' own thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Lets the screen lay itself out and run what is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** The screen has asked for another one. */
	protected static Callable<Boolean> starts(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		};
	}

	protected static Callable<Boolean> textIs(final Object parent, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(parent, id));
			}
		};
	}

	/** A list holds n items and shows some of them. */
	protected static Callable<Boolean> rows(final AdapterView<?> list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n && (n == 0 || list.getChildCount() > 0);
			}
		};
	}

	protected static Callable<Boolean> visibility(final View v, final int visibility) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		};
	}

	/** The text of a view in a screen, a dialog or another view. */
	protected static String text(Object parent, int id) {
		View v = parent instanceof View ? ((View) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static String pref(String key) {
		return AppSettings.getPrefString(RuntimeEnvironment.getApplication(), key, null);
	}

	/** The art a view shows as its background. */
	protected static int art(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A finger drawn over the view from one height to another. */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The texts a user sees on a screen, in layout order. */
	protected static String shows(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
