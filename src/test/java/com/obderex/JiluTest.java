/*
 * Robolectric tests of JiluActivity with its history fragment (hiFragment) and favourites fragment
 * (fafragment). Records are created through the film detail with play() and star(), or directly
 * through ask(). open(), loaded() and favourites() wait until a tab's reply has been handled.
 * Paging is driven by scrollToEnd(), which fires the grid's idle scroll state by hand, and
 * nextPageFailsThenComes() checks that a failed page can be retried. The delete test also reads
 * the JiluClass singleton, which holds the checked positions and the records to delete.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.obderex.adapter.JiluAdapter;
import com.obderex.model.JiluClass;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Play history and favourites: JiluActivity with its two tabs, edit mode and delete, the offline fallback. */
public class JiluTest extends AppTest {

	@Test
	public void historyListsPlayedFilmsNewestFirstAndOpensTheDetail() throws Exception {
		login("13800000002", "12345678");
		JiluActivity jilu = open();
		// Before anything is played, the history shows its empty layout and hides the grid.
		assertEquals(View.VISIBLE, jilu.hiFragment.emptyLayout.getVisibility());
		assertEquals(View.GONE, jilu.hiFragment.gridView.getVisibility());

		play("1");
		play("3");
		play("1");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.lishi).performClick();
		jilu = loaded(follow(main, JiluActivity.class));
		assertEquals(View.GONE, jilu.hiFragment.emptyLayout.getVisibility());
		// The plays were films 1, 3 and 1, but only two records come back: replaying film 1 moves
		// it to the front instead of adding a duplicate. That is why position 1 opens film 3.
		assertEquals("星河远航,老街喜事,", names(jilu.hiFragment.jiluAdapter));
		shadowOf(jilu.hiFragment.gridView).performItemClick(1);
		assertEquals("3", follow(jilu, MovieDetailActivityNew.class).getIntent().getStringExtra("movie_id"));
	}

	@Test
	public void historyPagesTenAtATimeToTheEnd() throws Exception {
		login("13800000001", "12345678");
		// Ten films are played (id 4 is not among them), which exactly fills one page.
		String[] ids = { "1", "2", "3", "5", "6", "7", "8", "9", "10", "11" };
		for (String id : ids) {
			play(id);
		}
		final JiluActivity jilu = open();
		assertEquals(10, jilu.hiFragment.jiluAdapter.getCount());
		assertEquals("春日恋曲", name(jilu.hiFragment.jiluAdapter, 0));
		final TextView loadtxt = (TextView) jilu.hiFragment.getView().findViewById(R.id.loadtxt);
		scrollToEnd(jilu.hiFragment.gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loadtxt.getText().toString().contains("已加载完毕");
			}
		});
		assertTrue(loadtxt.isShown());
		// Scrolling to the end shows the all-loaded text and adds nothing, because there is no
		// second page.
		assertEquals(10, jilu.hiFragment.jiluAdapter.getCount());

		play("12");
		final JiluActivity again = open();
		assertEquals("森林奇遇", name(again.hiFragment.jiluAdapter, 0));
		nextPageFailsThenComes(again.hiFragment.getView(), again.hiFragment.jiluAdapter, 11);
		// A twelfth play makes 11 records. The new film heads the first page, and the oldest, film
		// 1, arrives alone on the second page at position 10.
		assertEquals("星河远航", name(again.hiFragment.jiluAdapter, 10));
	}

	@Test
	public void favouritesListStarredFilmsAndOpenTheDetail() throws Exception {
		login("13800000002", "12345678");
		JiluActivity jilu = open();
		final JiluActivity first = jilu;
		jilu.findViewById(R.id.favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.fafragment.emptyLayout.getVisibility() == View.VISIBLE;
			}
		});
		// The delete control is hidden while the favourites tab is empty.
		assertEquals(View.INVISIBLE, jilu.findViewById(R.id.delete).getVisibility());

		star("3");
		star("5");
		MovieDetailActivityNew detail = star("1");
		detail.findViewById(R.id.shoucang).performClick();
		waitFor(toastIs("取消收藏"));
		jilu = favourites();
		// Films 3, 5 and 1 are starred and film 1 is then removed, which leaves film 5 and then
		// film 3, newest first.
		assertEquals("雨季来信,老街喜事,", names(jilu.fafragment.jiluAdapter));
		shadowOf(jilu.fafragment.gridView).performItemClick(0);
		assertEquals("5", follow(jilu, MovieDetailActivityNew.class).getIntent().getStringExtra("movie_id"));
	}

	@Test
	public void favouritesPageOnAfterAFailureKeepTheFirstPageOnReturnAndALeftScreenTakesNoReply() throws Exception {
		login("13800000001", "12345678");
		for (int id = 1; id <= 11; id++) {
			// Favourites are added straight on the server, keyed by the test device's session id.
			ask("favorites?", "ref=add&movie_id=" + id + "&session_id=" + TestApp.DEVICE_ID);
		}
		final JiluActivity jilu = favourites();
		final JiluAdapter list = jilu.fafragment.jiluAdapter;
		nextPageFailsThenComes(jilu.fafragment.getView(), list, 11);
		// back on the screen: the first page again, not the last one alone
		resume(jilu);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() != 11;
			}
		});
		assertEquals(10, list.getCount());
		assertEquals("春日恋曲", name(list, 0));

		ask("play?", "member_id=1&movie_id=1");
		leftBeforeReplies(JiluActivity.class, null);
	}

	@Test
	public void deletesTheCheckedFilmsFromTheHistory() throws Exception {
		login("13800000001", "12345678");
		play("1");
		play("3");
		// The plays are in the order 1, 3, 5, so the grid holds films 5, 3 and 1 at positions 0, 1
		// and 2.
		play("5");
		final JiluActivity jilu = open();
		final TextView delete = (TextView) jilu.findViewById(R.id.delete);
		final Button ensure = (Button) jilu.findViewById(R.id.ensure);
		final GridView grid = jilu.hiFragment.gridView;
		delete.performClick();
		assertEquals("取消", delete.getText().toString());
		assertEquals(View.VISIBLE, ensure.getVisibility());
		assertFalse(ensure.isEnabled());
		check(grid, 0, "删除(1)", ensure);
		check(grid, 2, "删除(2)", ensure);
		check(grid, 0, "删除(1)", ensure);
		// Tapping a box again unchecks it; at zero the button falls back to plain "删除" and is
		// disabled.
		check(grid, 2, "删除", ensure);
		assertFalse(ensure.isEnabled());
		check(grid, 0, "删除(1)", ensure);
		// Positions 0 and 1 end up checked, so films 5 and 3 are deleted and only film 1 is left.
		check(grid, 1, "删除(2)", ensure);

		ensure.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除 2 条记录", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jilu.hiFragment.jiluAdapter.getCount() == 1;
			}
		});
		assertEquals("星河远航", name(jilu.hiFragment.jiluAdapter, 0));
		assertEquals(View.GONE, ensure.getVisibility());
		// After the delete, the singleton's list of records to delete is empty.
		assertEquals(0, JiluClass.getInstance().getList().size());
		// The server's play log confirms the delete was really sent and was not just a local
		// change.
		String log = ask("play_log?", "member_id=1&ref=view&page=0").toString();
		assertTrue(log, log.contains("星河远航") && !log.contains("雨季来信") && !log.contains("老街喜事"));

		// 取消 leaves edit mode and clears the selection
		delete.performClick();
		check(grid, 0, "删除(1)", ensure);
		delete.performClick();
		assertEquals(0, JiluClass.getInstance().getListPosition().size());
		delete.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return box(grid, 0).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(box(grid, 0).isChecked());
	}

	@Test
	public void offlineShowsTheCachedListOfTheCurrentTab() throws Exception {
		login("13800000001", "12345678");
		offline();
		// With nothing cached yet, an offline start shows the empty layout.
		waitFor(visibility(start(JiluActivity.class, null).hiFragment.emptyLayout, View.VISIBLE)); // nothing cached yet
		online();
		play("1");
		star("3");
		JiluActivity jilu = favourites();
		// opening a film from the history (its detail is cached too) must not spoil the history cache
		shadowOf(jilu.hiFragment.gridView).performItemClick(0);
		loaded(follow(jilu, MovieDetailActivityNew.class));

		offline();
		final JiluActivity offline = start(JiluActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.hiFragment.jiluAdapter.getCount() > 0;
			}
		});
		// The history comes from the cache together with the network toast, and the loading dialog
		// still has to close.
		assertEquals("网络连接失败", toast());
		assertEquals("星河远航,", names(offline.hiFragment.jiluAdapter));
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		assertEquals(View.GONE, offline.hiFragment.emptyLayout.getVisibility());
		offline.findViewById(R.id.favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.fafragment.jiluAdapter.getCount() > 0;
			}
		});
		// The favourites tab falls back to its own cache, separate from the history's.
		assertEquals("老街喜事,", names(offline.fafragment.jiluAdapter));
		assertEquals(View.VISIBLE, offline.fafragment.gridView.getVisibility());
	}

	/** Opens the record screen and waits for the history tab's reply. */
	private JiluActivity open() throws Exception {
		return loaded(start(JiluActivity.class, null));
	}

	/**
	 * The wait ends on either rows or the empty layout; waiting for rows alone would never end for
	 * an empty history.
	 */
	private static JiluActivity loaded(final JiluActivity jilu) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jilu.hiFragment.jiluAdapter.getCount() > 0 || jilu.hiFragment.emptyLayout.getVisibility() == View.VISIBLE;
			}
		});
		return jilu;
	}

	/** Opens the record screen on its favourites tab. */
	private JiluActivity favourites() throws Exception {
		// Waits for at least one favourite, so it can only be used after something has been
		// starred.
		final JiluActivity jilu = open();
		jilu.findViewById(R.id.favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jilu.fafragment.jiluAdapter.getCount() > 0;
			}
		});
		return jilu;
	}

	/** Plays a film from its detail: the player starts. */
	private void play(String id) throws Exception {
		MovieDetailActivityNew detail = detail(id);
		detail.findViewById(R.id.play).performClick();
		waitFor(starts(detail));
		started(detail, VideoActivity.class);
	}

	/** Taps the star on a film's detail. */
	private MovieDetailActivityNew star(String id) throws Exception {
		MovieDetailActivityNew detail = detail(id);
		detail.findViewById(R.id.shoucang).performClick();
		waitFor(toastIs("收藏成功"));
		// Clearing the toasts means a later check only sees toasts shown after this star.
		ShadowToast.reset();
		return detail;
	}

	/** Taps the check box of a cell and waits for the delete button to read the count. */
	private static void check(final GridView grid, int position, final String count, final Button ensure) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Boxes show only in edit mode, and they appear after a layout, so the test waits
				// for them before tapping.
				return box(grid, 0).getVisibility() == View.VISIBLE;
			}
		});
		box(grid, position).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ensure.getText().toString().equals(count);
			}
		});
	}

	private static CheckBox box(GridView grid, int position) {
		// getChildAt counts only on-screen children, so the first visible position is subtracted;
		// position 5 with 3 first visible is child 2.
		return (CheckBox) grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.checkbox);
	}

	/** Scrolls a grid to its last cell and lets it come to rest. */
	/* The next page fails while the server cannot be reached; scrolled to again, it comes. */
	private void nextPageFailsThenComes(View page, final JiluAdapter list, final int count) throws Exception {
		// Offline, the loader shows and then hides without adding rows. Back online, a second
		// scroll to the end must bring the count to the expected value.
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		offline();
		scrollToEnd(grid);
		waitFor(visibility(page.findViewById(R.id.loadlayout), View.GONE));
		online();
		scrollToEnd(grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	private static void scrollToEnd(final GridView grid) throws Exception {
		// setSelection moves the grid without any scroll gesture, so the listener's idle state,
		// which loads the next page, is fired by hand once the last cell is visible.
		grid.setSelection(grid.getCount() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getLastVisiblePosition() == grid.getCount() - 1;
			}
		});
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@SuppressWarnings("unchecked")
	private static String name(JiluAdapter adapter, int position) {
		// Each item is a map; adding "" turns a missing name into the text "null" instead of
		// throwing.
		return ((HashMap<String, Object>) adapter.getItem(position)).get("movie_name") + "";
	}

	private static String names(JiluAdapter adapter) {
		// Every name is followed by a comma, so the expected strings end with "," too.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(name(adapter, i)).append(",");
		}
		return sb.toString();
	}
}
