/*
 * Drives the share tab for a logged-in member: listing shared films and their income, paging
 * through a film's income detail, deleting and editing shared films, and finding video links on a
 * web page. shareTab logs in, opens the tab and waits until the FenxiangFragment's adapter has
 * rows and the list is laid out. fragment, list and row then locate views, and row turns an item
 * index into a child position using the header count and the first visible position. Server
 * effects are checked through ask; for example, a deleted film returns result 404. pageFinished
 * stands in for the page load and waits for the loading dialog to close before the page's
 * resources are read.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obderex.dialog.FenxiangBaseDialog;
import com.obderex.dialog.GiftMainMenuDialog;
import com.obderex.dialog.MovieBaseDialog;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.fragment.FenxiangFragment;
import com.obderex.fragment.YingshiFragment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The share tab: my shared films and income, income detail, deleting and editing a shared film, finding a film on a web page. */
public class ShareTest extends AppTest {

	@Test
	public void shareTabListsMyFilmsWithIncome() throws Exception {
		MainActivity main = shareTab("13800000001");
		FenxiangFragment share = fragment(main);
		// Member 1 has five shared films, with a total income of 7.00.
		assertEquals(5, share.fenxiangAdapter.getCount());
		String tab = shows(main.findViewById(R.id.main_frameLayout));
		assertTrue(tab, tab.contains("总收入(元)：7.00 | 昨日收入(元)："));
		// Item 1 shows price 2.00 × sales 2 = income 4.00.
		assertEquals("追风少年 | 主演：刘洋、陈晨 | 价格：2.00元　销量：2 | 收入：4.00元 | 编辑 | 删除 |", shows(row(list(main), 1)));

		main.findViewById(R.id.jieshao).performClick();
		JieshaoActivity intro = follow(main, JieshaoActivity.class);
		assertTrue(shows(intro.getWindow().getDecorView()).startsWith("返回 | 分享赚钱 | 1. 在网页中发现好看的影片"));
	}

	@Test
	public void loggedOutShareTabShowsEmptyViewAndAsksToLogIn() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.fenxianglayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The empty layout may not be inflated yet, so a null view means keep waiting.
				return main.findViewById(R.id.emptylayout) != null && main.findViewById(R.id.emptylayout).isShown();
			}
		});
		assertTrue(shows(main.findViewById(R.id.main_frameLayout)).contains("你还没有分享过影片"));

		// While logged out, share asks for a login. Ok closes the dialog and opens the login
		// screen.
		main.findViewById(R.id.share).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof MovieBaseDialog && ask.isShowing());
		assertEquals("你还未登录 | 登录 | 取消 |", shows(ask.getWindow().getDecorView()));
		ask.findViewById(R.id.btn_ok).performClick();
		assertFalse(ask.isShowing());
		follow(main, LoginActivity.class);
	}

	@Test
	public void incomeDetailPagesEarningsOfAFilm() throws Exception {
		// other members watch 追风少年 (2.00) ten more times: 12 earnings in all
		for (int i = 0; i < 10; i++) {
			// Each play by member 3 of film 2 returns 200 and adds one earning, making 12 in all.
			assertEquals("200", ask("play?", "member_id=3&movie_id=2").getString("result"));
		}
		MainActivity main = shareTab("13800000001");
		ListView films = list(main);

		// List position 1 is the first item after the header, the same film as row(films, 0). It
		// has no earnings, so the empty view shows.
		films.performItemClick(row(films, 0), 1, 0);
		final IncomeDetailActivity none = follow(main, IncomeDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.findViewById(R.id.emptylayout).isShown();
			}
		});
		assertEquals("返回 | 收入明细 | 暂无收入明细 |", shows(none.getWindow().getDecorView()));

		// Position 2 is film 2, whose first page holds 10 of its 12 earnings.
		films.performItemClick(row(films, 1), 2, 0);
		IncomeDetailActivity detail = follow(main, IncomeDetailActivity.class);
		final ListView earnings = (ListView) detail.findViewById(R.id.listView);
		waitForRows(earnings, 10);
		// The timestamp is matched loosely by digits, dashes, colons and spaces, while the viewer,
		// income and fee are exact.
		assertTrue(shows(row(earnings, 0)).matches("追风少年 \\| [-0-9: ]+ \\| 观看者：纪录片控 \\| 收入：2.00元 \\| 服务费：0.00元 \\|"));
		// scroll to the last row: the footer comes into sight and the next page loads
		earnings.setSelection(earnings.getCount() - 2);
		waitForRows(earnings, 12);
		// With 12 rows loaded, scrolling again lays out row 11 so that its viewer text can be
		// read.
		earnings.setSelection(earnings.getCount() - 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(earnings, 11) != null && shows(row(earnings, 11)).contains("观看者：爱看电影的小王");
			}
		});
	}

	@Test
	public void deletingSharedFilmsRemovesThemUntilTheTabIsEmpty() throws Exception {
		final MainActivity main = shareTab("13800000002");
		final FenxiangFragment share = fragment(main);
		final ListView films = list(main);
		row(films, 0).findViewById(R.id.delete).performClick();
		// Cancelling the confirm dialog deletes nothing, so member 2's four films remain.
		cancelOrConfirm("确认删除<<老街喜事>>？", R.id.btn_cancel);
		assertEquals(4, share.fenxiangAdapter.getCount());

		String[] names = { "老街喜事", "功夫小熊", "周末厨房", "森林奇遇" };
		String[] ids = { "3", "6", "9", "12" };
		for (int i = 0; i < names.length; i++) {
			// The count expected after this deletion: 3, 2, 1, then 0.
			final int left = names.length - i - 1;
			// The top row is always deleted, so names are listed in display order.
			row(films, 0).findViewById(R.id.delete).performClick();
			cancelOrConfirm("确认删除<<" + names[i] + ">>？", R.id.btn_ok);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// A finished layout is needed before the list's text is read.
					return share.fenxiangAdapter.getCount() == left && !films.isLayoutRequested();
				}
			});
			assertFalse(shows(films).contains(names[i]));
			// The server no longer knows the deleted film.
			assertEquals("404", ask("mv_details?", "movie_id=" + ids[i]).getString("result"));
		}
		// After the last deletion, a downward drag reloads the tab, which then shows its empty
		// view.
		drag(films, 5, 700);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.emptylayout).isShown();
			}
		});
		assertTrue(shows(main.findViewById(R.id.main_frameLayout)).contains("你还没有分享过影片"));
	}

	@Test
	public void editingASharedFilmSavesItAndShowsTheChanges() throws Exception {
		final MainActivity main = shareTab("13800000001");
		final ListView films = list(main);
		row(films, 1).findViewById(R.id.edit).performClick();
		Intent edit = started(main, GoshareActivity.class);
		// Every field of the film travels as an extra, checked joined by "|".
		assertEquals("2|追风少年|2.00|周凯|刘洋、陈晨|1|动作|" + server.getUrl() + "img/movie2.png|",
				edit.getStringExtra("id") + "|" + edit.getStringExtra("m_name") + "|" + edit.getStringExtra("price") + "|"
						+ edit.getStringExtra("director") + "|" + edit.getStringExtra("starring") + "|"
						+ edit.getStringExtra("t_id") + "|" + edit.getStringExtra("type_name") + "|"
						+ edit.getStringExtra("logo") + "|" + edit.getStringExtra("url"));
		assertTrue(edit.getStringExtra("plot").startsWith("小镇少年"));
		// The form is started with the same intent. The wait covers both its type list loading and
		// the cover file appearing under LVshare.
		final GoshareActivity form = start(GoshareActivity.class, edit);
		final Spinner type = (Spinner) form.findViewById(R.id.type);
		final File cover = new File(Environment.getExternalStorageDirectory(), "LVshare/movie2.png");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return type.getAdapter() != null && cover.length() > 0;
			}
		});
		assertEquals(7, type.getCount());
		// The form offers seven types, with 动作 preselected from the extras.
		assertEquals("动作", type.getSelectedItem());
		EditText name = (EditText) form.findViewById(R.id.name);
		assertEquals("追风少年", name.getText().toString());

		// an empty field is refused before anything is sent
		name.setText("");
		// An empty name only toasts, and the form stays open.
		form.findViewById(R.id.register).performClick();
		assertEquals("内容不能为空！", toast());
		assertFalse(form.isFinishing());

		name.setText("追风少年2");
		// a price the stand-in refuses: its message, and the form stays open
		((EditText) form.findViewById(R.id.jiage)).setText("3.505");
		form.findViewById(R.id.register).performClick();
		waitFor(toastIs("价格格式不正确"));
		// The refusal arrives as a toast, the waiting dialog is closed, and the form stays open
		// for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.jiage)).setText("3.50");
		form.findViewById(R.id.register).performClick();
		waitFor(finishing(form));
		assertEquals("修改成功", toast());
		JSONObject film = ask("mv_details?", "movie_id=2");
		// The server holds the new name and price, and the type is unchanged.
		assertEquals("追风少年2|3.50|动作", film.getString("movie_name") + "|" + film.getString("price") + "|" + film.getString("type"));
		close(form);

		drag(films, 5, 700);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After a pull, the row shows the new price: 3.50 × sales 2 = income 7.00.
				return shows(films).contains("追风少年2 | 主演：刘洋、陈晨 | 价格：3.50元　销量：2 | 收入：7.00元");
			}
		});
		// the film list shows the change after a pull
		main.findViewById(R.id.yingshilayout).performClick();
		// Tag "0" holds the film list, which must be visible before it is pulled.
		final YingshiFragment home = (YingshiFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getView().isShown();
			}
		});
		drag(home.autoListView, 5, 700);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Item 1 of the home list is film 2, now under its new name.
				return ((HashMap<?, ?>) home.yingshiAdapter.getItem(1)).get("movie_name").equals("追风少年2");
			}
		});
	}

	@Test
	public void findingFilmsOnAWebPageListsItsResources() throws Exception {
		MainActivity main = shareTab("13800000001");
		main.findViewById(R.id.share).performClick();
		Dialog intro = ShadowDialog.getLatestDialog();
		// Logged in, share shows the intro dialog first, and ok opens the web screen.
		assertTrue(intro instanceof FenxiangBaseDialog && intro.isShowing());
		intro.findViewById(R.id.btn_ok).performClick();
		assertFalse(intro.isShowing());
		WebviewActivity web = follow(main, WebviewActivity.class);
		WebView page = (WebView) web.findViewById(R.id.webView);
		EditText address = (EditText) web.findViewById(R.id.search_edit);

		// a page with no pictures or links, opened with the search key
		address.setText(server.getUrl() + "page/empty.html");
		// The search key loads the typed address, just as refresh does below.
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		pageFinished(page, server.getUrl() + "page/empty.html");
		web.findViewById(R.id.getWeb).performClick();
		// Scanning a page without pictures or links only toasts "no matching resources".
		assertEquals("没有匹配到相关资源", toast());

		// the sample page, opened with the refresh button
		address.setText(server.getUrl() + "page/sample.html");
		web.findViewById(R.id.refresh).performClick();
		pageFinished(page, server.getUrl() + "page/sample.html");
		web.findViewById(R.id.getWeb).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof GiftMainMenuDialog && menu.isShowing());
		final ListView found = (ListView) menu.findViewById(R.id.listView);
		// The sample page yields three resources, the first being video/share1.mp4.
		assertEquals(3, found.getCount());
		View first = found.getAdapter().getView(0, null, found);
		assertEquals(server.getUrl() + "video/share1.mp4", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// onClickGift's login check reads the hidden preference key, so the choice leads to the login screen
		found.performItemClick(first, 0, 0);
		// The login screen is closed and the menu cancelled to get back to the page.
		close(follow(web, LoginActivity.class));
		menu.cancel();

		// reloaded, the page lists its three once
		web.findViewById(R.id.refresh).performClick();
		pageFinished(page, server.getUrl() + "page/sample.html");
		// The same adapter still holds three after the reload, so the earlier entries were not
		// added again.
		assertEquals(3, found.getAdapter().getCount());
		// a link followed to a page of pictures without links: its own source is read, with nothing to share
		shadowOf(page).pushEntryToHistory(server.getUrl() + "page/sample.html");
		shadowOf(page).pushEntryToHistory(server.getUrl() + "page/pictures.html");
		// A page of pictures without links empties the list.
		shadowOf(page).getWebViewClient().onPageFinished(page, server.getUrl() + "page/pictures.html");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 0;
			}
		});
		// back goes back a page, then leaves
		web.onBackPressed();
		// Back first moves within the WebView's history, and only the second press finishes the
		// screen.
		assertEquals(server.getUrl() + "page/sample.html", page.getUrl());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	/** The page has loaded: the host calls the WebViewClient (a WebView loads nothing under Robolectric), then the source arrives. */
	private static void pageFinished(WebView page, String url) throws Exception {
		// Confirms the WebView was asked to load this address before its finish callback is
		// called.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// The latest dialog here is the loading dialog, and its closing means the page source has
		// been handled.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	private MainActivity shareTab(String phone) throws Exception {
		login(phone, "12345678");
		final MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.fenxianglayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for layout lets row() read laid-out children afterwards.
				return fragment(main) != null && fragment(main).fenxiangAdapter.getCount() > 0
						&& !list(main).isLayoutRequested();
			}
		});
		return main;
	}

	private static FenxiangFragment fragment(MainActivity main) {
		// the tab's fragment is the last one added to the frame
		Object f = main.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
		// Returns null while the frame shows another tab, which keeps shareTab's wait polling.
		return f instanceof FenxiangFragment ? (FenxiangFragment) f : null;
	}

	private static ListView list(MainActivity main) {
		// Expects the share tab to be showing, since fragment returns null otherwise.
		return (ListView) fragment(main).getView().findViewById(R.id.listView);
	}

	/** The row on screen that shows item index (the list's header comes first). */
	private static View row(ListView list, int index) {
		// For example, with one header and first visible position 0, item 1 is child 2. After
		// scrolling down, the first visible position is subtracted.
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer are excluded, so n counts data rows only.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n && !list.isLayoutRequested();
			}
		});
	}

	private static void cancelOrConfirm(String question, int button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Waits for a showing MyBaseDialog and checks its question before pressing the
				// button.
				return d instanceof MyBaseDialog && d.isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		d.findViewById(button).performClick();
		// Only cancel is asserted to close the dialog right away.
		if (button == R.id.btn_cancel) {
			assertFalse(d.isShowing());
		}
	}
}
