/*
 * Robolectric tests that drive MainActivity's tabs, its film list, its search fragment and
 * PersonalActivity against the server that ask() reaches. Each test opens a screen with start(),
 * acts through clicks, drags and editor actions, and then polls with waitFor until asynchronous
 * replies show up in list rows, preferences or toasts. State is seeded before a screen opens,
 * either by posting shares or by writing preferences directly. The search helpers depend on two
 * preferences: "activity" must arrive before the search tab is opened, and "type_detail" records
 * each searched word.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.fragment.SearchFragment;
import com.obderex.util.AppSettings;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing: the main tabs, the film list, search and a member's space. */
public class BrowseTest extends AppTest {

	/** A screen that has been touched is in touch mode, as on a phone. */
	@Before
	public void touchMode() {
		// Runs before every test, so each screen starts in the touch mode that a touched phone
		// screen would be in.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** A member shares a film on the stand-in (its film? request). */
	void share(String memberId, String name) throws Exception {
		// The name is URL-encoded because the query is built by concatenation and the names are
		// not ASCII. Checking for result "200" makes a failed seed stop the test here rather than
		// show up later as a missing row.
		assertEquals("200", ask("film?", "ref=add&member_id=" + memberId + "&movie_name=" + URLEncoder.encode(name, "UTF-8")
				+ "&play_addr=video/1.mp4&price=0.00&type_id=1&director=d&starring=s&plot=p").getString("result"));
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// The five arrays are parallel: index t holds tab t's container, icon, label, its on and
		// off drawables, and a text that only its page shows.
		int[] tabs = { R.id.serachlayout, R.id.fenxianglayout, R.id.gerenlayout, R.id.yingshilayout };
		int[] imgs = { R.id.serarchImg, R.id.fenxiangImg, R.id.gerenImg, R.id.yingshiImg };
		int[] texts = { R.id.serachText, R.id.fenxiangText, R.id.gerenText, R.id.yingshiText };
		int[] on = { R.drawable.search_on, R.drawable.fenxiang_on, R.drawable.wode_on, R.drawable.yingshi_on };
		int[] off = { R.drawable.search, R.drawable.fenxiang, R.drawable.wode, R.drawable.yingshi };
		String[] shows = { "热门搜索", "介绍", "我的余额", "历史" };
		// After each click every tab is checked, so only the clicked one may be lit. For t = 1,
		// index 1 expects on[1] and the on colour, while indexes 0, 2 and 3 expect their off
		// drawables.
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			idle();
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(i == t ? on[i] : off[i], art(main.findViewById(imgs[i])));
				assertEquals(main.getResources().getColor(i == t ? R.color.bottom_text_on : R.color.bottom_text_off),
						((TextView) main.findViewById(texts[i])).getCurrentTextColor());
			}
			// The frame's text must contain the marker for tab t, which proves the fragment in
			// main_frameLayout was actually swapped.
			assertTrue(shows(main.findViewById(R.id.main_frameLayout)).contains(shows[t]));
		}
		// The order matters: the first back press only shows the toast and leaves the activity
		// running, and only the second press finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出应用", toast());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void filmListPagesRefreshesAndOpensFilmAndAuthor() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		final ListView list = (ListView) main.findViewById(R.id.autoListview);
		waitFor(rows(list, 12)); // 10 films, the list's header and footer
		// Child 0 is the list header, so the first film is child 1; the item click passes position
		// 1 for the same reason.
		View row = list.getChildAt(1);
		// The time is matched with \d patterns because it changes from run to run; only its MM-dd
		// HH:mm shape is fixed.
		assertTrue(shows(row).matches("光影分享家 \\| \\d\\d-\\d\\d \\d\\d:\\d\\d \\| 高清 \\| 星河远航 \\| 8.6 \\| 12次评论 \\| 1520次浏览 \\|"));
		// The top line of a row opens the author's space with id "1", while a tap elsewhere on the
		// row opens the film detail with movie_id "1".
		row.findViewById(R.id.topline).performClick();
		assertEquals("1", started(main, PersonalActivity.class).getStringExtra("id"));
		list.performItemClick(row, 1, 0);
		assertEquals("1", started(main, MovieDetailActivityNew.class).getStringExtra("movie_id"));

		// scrolled to the end: the next page (3 films), then all loaded
		list.setSelection(list.getCount() - 1);
		// Selecting the last row asks for the next page: 12 rows plus 3 more films gives 15.
		waitFor(rows(list, 15));
		waitFor(visibility(list.findViewById(R.id.loadFull), View.VISIBLE));
		assertEquals("已加载全部", text(list, R.id.loadFull));

		// pulled down from the top: the first page again, with a film shared meanwhile
		share("2", "新的分享");
		// The list goes back to the top and settles before the drag, so the 700-pixel downward
		// drag starts from the header.
		list.setSelection(0);
		idle();
		drag(list, 5, 700);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Position 1 is the first film after the header, which is where the newest share
				// should appear.
				return list.getItemAtPosition(1).toString().contains("新的分享");
			}
		});
	}

	@Test
	public void filmListShowsCachedPageWhenNetworkFails() throws Exception {
		// The first start has to load online so that a page gets stored; without it the offline
		// start would have nothing to fall back on.
		waitFor(rows((ListView) start(MainActivity.class, null).findViewById(R.id.autoListview), 12));
		offline();
		MainActivity offline = start(MainActivity.class, null);
		// Even offline the second MainActivity still reaches 12 rows, and the network toast
		// confirms the request really failed.
		waitFor(rows((ListView) offline.findViewById(R.id.autoListview), 12));
		assertEquals("网络连接失败", toast());
	}

	/**
	 * Waits for the "activity" preference before opening the search tab, because the fragment
	 * builds its banner from that preference (the test that overwrites it with "[]" sees no dots).
	 * The returned cast fails if any other fragment fills main_frameLayout.
	 */
	SearchFragment search(final MainActivity main) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppSettings.getPrefString(main, "activity", null) != null; // word_act? has come
			}
		});
		main.findViewById(R.id.serachlayout).performClick();
		idle();
		return (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
	}

	/** Searches with the button; a reply adds the word to the history. */
	static void search(MainActivity main, SearchFragment s, String word) throws Exception {
		s.searchText.setText(word);
		main.findViewById(R.id.search).performClick();
		searched(main, word);
	}

	/**
	 * The word is matched inside quotes so that it counts only as a whole history entry; "无此片1"
	 * would otherwise match inside "无此片10".
	 */
	static void searched(final MainActivity main, final String word) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppSettings.getPrefString(main, "type_detail", "").contains("\"" + word + "\"");
			}
		});
	}

	@Test
	public void searchFindsFilmsByTypingButtonHotWordAndHistory() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		final SearchFragment s = search(main);
		// the banner pages by itself, its dots follow; a tap opens the page shown
		final TextView title = (TextView) s.getView().findViewById(R.id.name);
		LinearLayout dots = (LinearLayout) s.getView().findViewById(R.id.mainlayout);
		// Two dots means two banner entries. The title starts on the first entry, and waitFor lets
		// the auto-paging move it to the second, after which the focused drawable moves to dot 1.
		assertEquals(2, dots.getChildCount());
		assertEquals("暑期影展开幕", title.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "分享影片赚收益".equals(title.getText().toString());
			}
		});
		assertEquals(R.drawable.dot_normal, art(dots.getChildAt(0)));
		assertEquals(R.drawable.dot_focused, art(dots.getChildAt(1)));

		assertEquals(8, s.gridView1.getCount());
		// typed, with the keyboard's search key
		s.searchText.setText("星河");
		// This takes the keyboard's search action, not the button that search(main, s, word) taps.
		s.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(rows(s.listView, 1));
		assertEquals("星河远航 | 8.6 | 导演：陈一帆 | 主演：未知 | 类型：科幻 | 地区：中国大陆 | 播放：1520 | 播放 |", shows(s.listView));
		s.listView.performItemClick(s.listView.getChildAt(0), 0, 0);
		assertEquals("1", started(main, MovieDetailActivityNew.class).getStringExtra("movie_id"));
		// the button; a hot word; a history word
		search(main, s, "李明");
		assertEquals(2, s.listView.getCount());
		// Tapping hot word 2 both fills the text box and runs the search, which searched()
		// confirms through the history.
		s.gridView1.performItemClick(null, 2, 2);
		assertEquals("喜剧", s.searchText.getText().toString());
		searched(main, "喜剧");
		waitFor(rows(s.listView, 2));
		assertTrue(shows(s.listView).startsWith("老街喜事"));
		// Cancel hides the results and shows the history grid, which holds the three words
		// searched so far.
		s.getView().findViewById(R.id.cancel).performClick();
		assertEquals(View.VISIBLE, s.gridView2.getVisibility());
		assertEquals(3, s.gridView2.getCount());
		// Tapping a history word runs that search again, so the result list comes back into view.
		s.gridView2.performItemClick(null, 0, 0);
		waitFor(visibility(s.listView, View.VISIBLE));
		waitFor(rows(s.listView, 1));
	}

	@Test
	public void searchOpensWithoutABannerWhenNoneIsListed() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pref("activity") != null;
			}
		});
		// The empty list is written only after the real reply has stored its value; if it were
		// written earlier, that reply would overwrite it.
		AppSettings.setPrefString(main, "activity", "[]"); // word_act? listing no banner
		SearchFragment s = search(main);
		assertEquals(0, ((LinearLayout) s.getView().findViewById(R.id.mainlayout)).getChildCount());
		search(main, s, "星河");
		waitFor(rows(s.listView, 1));
	}

	@Test
	public void searchResultPlayOpensPlayerAndPaidFilmLoggedOutOpensLogin() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		SearchFragment s = search(main);
		search(main, s, "星河");
		waitFor(rows(s.listView, 1));
		s.listView.getChildAt(0).findViewById(R.id.search_play).performClick();
		waitFor(starts(main));
		// The player URL is the server's base URL followed by the film's play_addr, "video/1.mp4".
		assertEquals(server.getUrl() + "video/1.mp4", started(main, VideoActivity.class).getStringExtra("url"));
		search(main, s, "追风");
		// The list already has rows from the previous search, so the test settles with idle()
		// instead of waiting for a row count.
		idle();
		assertTrue(shows(s.listView.getChildAt(0)).startsWith("追风少年"));
		s.listView.getChildAt(0).findViewById(R.id.search_play).performClick();
		waitFor(starts(main));
		// The second film is a paid one, and with no login its play button leads to LoginActivity
		// instead of the player.
		started(main, LoginActivity.class);
	}

	@Test
	public void searchRulesEmptyQueryNoMatchHistoryOfNineAndDelete() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		SearchFragment s = search(main);
		s.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", toast());
		// The toast is cleared so the second assertion can only pass on a toast from the button
		// path.
		ShadowToast.reset();
		main.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索内容", toast());
		// Ten searches that match nothing show the error layout instead of the list.
		for (int i = 1; i <= 10; i++) {
			search(main, s, "无此片" + i);
		}
		assertEquals(View.VISIBLE, s.errlayout.getVisibility());
		assertEquals(View.GONE, s.listView.getVisibility());
		s.searchText.setText("");
		// History keeps nine entries: of ten words the first is dropped, leaving "无此片2" through
		// "无此片10", with "无此片2" at position 0.
		assertEquals(9, s.gridView2.getCount());
		assertEquals("无此片2", s.gridView2.getItemAtPosition(0));
		s.getView().findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(View.GONE, s.gridView2.getVisibility());
		// Confirming the delete dialog removes the history preference entirely, not just empties
		// it.
		assertEquals(null, AppSettings.getPrefString(main, "type_detail", null));
	}

	@Test
	public void personalSpaceShowsAuthorFilmsAndNextPage() throws Exception {
		// Six extra shares by member 1 fill the first page, so the eleventh film only comes with
		// the next page.
		for (int i = 1; i <= 6; i++) {
			share("1", "分享" + i);
		}
		PersonalActivity space = start(PersonalActivity.class, new Intent().putExtra("id", "1"));
		final ListView list = (ListView) space.findViewById(R.id.autoListview);
		waitFor(rows(list, 10));
		assertEquals("光影分享家的空间", text(space.getWindow().getDecorView(), R.id.title));
		assertTrue(shows(space.findViewById(R.id.scrollView)).startsWith("光影分享家 | 播放  4660 | 评论  13 | 分享6 | "));
		// The logo's tag holds the avatar's image URL, which is checked by its ending.
		assertTrue(String.valueOf(space.findViewById(R.id.logo).getTag()).endsWith("img/avatar1.png"));
		View film1 = list.getChildAt(6);
		assertTrue(shows(film1).startsWith("星河远航 | 8.6 | 12次评论 | 1520次浏览 | 查看所有3条评论 | 爱看电影的小王:画面太美了"));
		// The commenter's name in the row opens that commenter's own space (id "2"), not the
		// author's.
		film1.findViewById(R.id.pinglun_txt1).performClick();
		assertEquals("2", started(space, PersonalActivity.class).getStringExtra("id"));
		list.performItemClick(film1, 6, 6);
		assertEquals("1", started(space, MovieDetailActivityNew.class).getStringExtra("movie_id"));
		// scrolled to the end: the eleventh film
		drag(space.findViewById(R.id.scrollView), 400, -20000);
		waitFor(rows(list, 11));
	}
}
