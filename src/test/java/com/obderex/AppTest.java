package com.obderex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.server.BackendServer;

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
		final LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Asks the stand-in server directly, as another client would, to see what it holds. */
	protected JSONObject ask(String path, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(params.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The last toast's text. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts a screen as the system would, with the given intent (or none). */
	protected <A extends Activity> A start(Class<A> cls, Intent intent) {
		ActivityController<A> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		return c.setup().get();
	}

	/** Starts the screen that the given one asked for last, and checks its class. */
	protected <A extends Activity> A follow(Activity from, Class<A> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", next != null);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(cls.getName()));
		return start(cls, next);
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
