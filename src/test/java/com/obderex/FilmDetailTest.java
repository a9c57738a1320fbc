/*
 * Robolectric tests of MovieDetailActivityNew: its facts, the three-page pager with its tab lines,
 * the recommendation and comment fragments, the comments screen and the favourite star. Helpers
 * tap a tab or move the pager and then wait on a row count or on the pager's scroll. Tests that
 * post comments or favourites call login() first, and several check the result on the server with
 * ask() or by reopening the detail.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A film's detail screen: its facts, tabs, recommendations, comments and the favourite star. */
public class FilmDetailTest extends AppTest {

	/** A screen that has been touched is in touch mode, as on a phone. */
	@Before
	public void touchMode() {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** Taps the comments tab and waits for its rows. */
	static ListView comments(MovieDetailActivityNew detail, int rows) throws Exception {
		// The tab is tapped before the fragment's list is read. The expected count is the first
		// page for a film with comments (10) and 0 for one without.
		detail.findViewById(R.id.pinglun).performClick();
		ListView list = (ListView) detail.pinglunFragment.getView().findViewById(R.id.pinglun_list);
		waitFor(rows(list, rows));
		return list;
	}

	/** Frames are drawn, each moving the pager on (computeScroll), until it rests on its page. */
	static void settle(final ViewPager pager) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				pager.computeScroll();
				// The pager rests when its scroll offset equals page times width, for example page
				// 2 with a width of 480 rests at 960.
				return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
			}
		});
	}

	@Test
	public void detailShowsFilmSwitchesTabsAndOpensRecommendation() throws Exception {
		MovieDetailActivityNew detail = detail("1");
		assertTrue(shows(detail.findViewById(android.R.id.content)).startsWith("返回 | 星河远航 | 评分： | 8.6 | 免费 | 浏览: 1520 | 播放 | 简介 | 评论 | 推荐 | "
				+ "主演：李明、王小雨、赵海 | 类型：科幻 | 地区：中国大陆 | 影片简介：一艘远航飞船在星河深处遇到未知信号，船员们必须在返航与探索之间作出选择。 |"));
		// The pressed drawable is what the star shows when the film is not a favourite.
		assertEquals(R.drawable.wole_ic_favorite_titlelbar_videoplayer_pressed, art(detail.favoButton));

		// by swipe, then by tap
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		// The tab order pinglun, tuijian, jianjie corresponds to pages 1, 2 and 0.
		int[] tabs = { R.id.pinglun, R.id.tuijian, R.id.jianjie };
		int[] lines = { R.id.pinglun_line, R.id.tuijian_line, R.id.jianjie_line };
		for (int page = 1; page <= 2; page++) {
			pager.beginFakeDrag();
			// Each drag of 60% of the width to the left moves one page on, so page 1 lights
			// lines[0] and page 2 lights lines[1], while the jianjie line stays hidden.
			pager.fakeDragBy(-pager.getWidth() * 0.6f);
			pager.endFakeDrag();
			settle(pager);
			assertEquals(page, pager.getCurrentItem());
			assertEquals(View.VISIBLE, detail.findViewById(lines[page - 1]).getVisibility());
			assertEquals(View.INVISIBLE, detail.findViewById(R.id.jianjie_line).getVisibility());
		}
		for (int t = 0; t < tabs.length; t++) {
			detail.findViewById(tabs[t]).performClick();
			// (t + 1) % 3 maps taps to pages: t = 0 goes to page 1, t = 1 to page 2, and t = 2
			// back to page 0.
			assertEquals((t + 1) % 3, pager.getCurrentItem());
			for (int i = 0; i < lines.length; i++) {
				assertEquals(i == t ? View.VISIBLE : View.INVISIBLE, detail.findViewById(lines[i]).getVisibility());
			}
		}
	}

	/** Taps 推荐 and waits for the recommendations: same type first. */
	static ListView recommendations(MovieDetailActivityNew detail) throws Exception {
		detail.findViewById(R.id.tuijian).performClick();
		ListView list = (ListView) detail.tuijianFragment.getView().findViewById(R.id.tuijian_list);
		// Six recommendations; the first shares film 1's type even though other films score
		// differently.
		waitFor(rows(list, 6));
		assertEquals("时间旅人 | 8.8分 | 科幻 |", shows(list.getChildAt(0)));
		return list;
	}

	@Test
	public void recommendationsShowWhenTappedStraightFromIntroAndAgain() throws Exception {
		MovieDetailActivityNew detail = detail("1");
		recommendations(detail);
		// Going to the first tab and back checks that the recommendations tab fills its rows again
		// on its second showing.
		detail.findViewById(R.id.jianjie).performClick();
		recommendations(detail);
	}

	@Test
	public void backFromRecommendedFilmActsOnFilmShown() throws Exception {
		login("13800000002", "12345678");
		MovieDetailActivityNew detail = detail("1");
		recommendations(detail).getChildAt(1).performClick();
		MovieDetailActivityNew paid = loaded(follow(detail, MovieDetailActivityNew.class));
		assertEquals("追风少年", paid.nameView.getText().toString());
		assertEquals("收费", paid.free.getText().toString());
		close(paid);
		resume(detail);
		// The comment is sent from the first detail after the second one is closed, and the server
		// check below requires it to belong to film 1.
		detail.pinglunFragment.getView().findViewById(R.id.inputlayoutback).performClick();
		((EditText) detail.findViewById(R.id.input_edit)).setText("还是这部好看");
		detail.findViewById(R.id.send_btn).performClick();
		waitFor(toastIs("评论成功"));
		assertEquals("还是这部好看", ask("cmt?", "movie_id=1").getJSONArray("cmt_list").getJSONObject(0).getString("cmt_nt"));
	}

	@Test
	public void commentIsSentStoredAndCountedAndMoreCommentsPage() throws Exception {
		login("13800000002", "12345678");
		MovieDetailActivityNew detail = detail("1");
		ListView list = comments(detail, 10);
		assertTrue(shows(list.getChildAt(0)).matches("爱看电影的小王 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 画面太美了，星河那段看哭了。 \\|"));
		detail.pinglunFragment.getView().findViewById(R.id.inputlayoutback).performClick();
		View input = detail.findViewById(R.id.inputlayout);
		waitFor(visibility(input, View.VISIBLE));
		((EditText) detail.findViewById(R.id.input_edit)).setText("配乐真好听");
		detail.findViewById(R.id.send_btn).performClick();
		// The input hides once the reply arrives. The list grows from 10 to 11 because the new
		// comment is placed at the top without a reload.
		waitFor(visibility(input, View.GONE));
		assertEquals("评论成功", toast());
		assertEquals(11, list.getCount());
		assertEquals("配乐真好听", text(list.getChildAt(0), R.id.pingluntxt));

		// the stand-in holds it: it shows on reopening
		MovieDetailActivityNew again = detail("1");
		// Reopened, the first page is ten rows again, with the new comment first as the server
		// returns it.
		list = comments(again, 10);
		assertEquals("爱看电影的小王", text(list.getChildAt(0), R.id.pinglunname));
		assertEquals("配乐真好听", text(list.getChildAt(0), R.id.pingluntxt));
		// the fifth comment's 更多: ten a page, the next on scrolling to the end
		list.setSelection(4);
		idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pinglunmore).getVisibility());
		list.getChildAt(0).findViewById(R.id.pinglunmore).performClick();
		MorePinglunActivity all = follow(again, MorePinglunActivity.class);
		ListView page = (ListView) all.findViewById(R.id.autoListview);
		waitFor(rows(page, 10));
		assertEquals("配乐真好听", text(page.getChildAt(0), R.id.pingluntxt));
		drag(page, 400, -3000);
		// The second page brings the total to 13, the 12 comments film 1 started with plus the new
		// one, which matches the count checked in the film list below.
		waitFor(rows(page, 13));
		// and in the counts of the film list
		ListView films = (ListView) start(MainActivity.class, null).findViewById(R.id.autoListview);
		waitFor(rows(films, 12));
		assertEquals("13次评论", text(films.getChildAt(1), R.id.zan));
	}

	@Test
	public void moreCommentsAfterAFullLastPageHidesTheLoader() throws Exception {
		for (int i = 0; i < 8; i++) {
			ask("cmt?", "ref=add&movie_id=4&member_id=2&contents=" + i + "画面太美了，星河那段看哭了。");
		}
		// The comments screen is started with no extras, so it depends on the detail opened just
		// before it to know the film is 4.
		detail("4");
		MorePinglunActivity all = start(MorePinglunActivity.class, null);
		ListView page = (ListView) all.findViewById(R.id.autoListview);
		waitFor(rows(page, 10));
		View loader = all.findViewById(R.id.loadlayout);
		// Two drags with an idle step between them ask for the next page. The loader shows while
		// the request runs and then hides with the count still at 10, so the page after the last
		// full one is empty.
		drag(page, 400, -3000);
		idle();
		drag(page, 400, -3000);
		assertEquals(View.VISIBLE, loader.getVisibility());
		waitFor(visibility(loader, View.GONE));
		assertEquals(10, page.getCount());
	}

	@Test
	public void loadingEndsOnAnUnknownFilmOrNoNetworkAndALeftDetailTakesNoReply() throws Exception {
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				// This reads the activity's static progress dialog, so it checks whichever detail
				// was started last.
				return !MovieDetailActivityNew.cProgressDialog.isShowing();
			}
		};
		// An unknown id must still close the loading dialog, as must the offline start that
		// follows.
		start(MovieDetailActivityNew.class, new Intent().putExtra("movie_id", "99"));
		waitFor(loaded);
		offline();
		start(MovieDetailActivityNew.class, new Intent().putExtra("movie_id", "1"));
		waitFor(loaded);
		assertEquals("网络连接失败", toast());
		online();
		leftBeforeReplies(MovieDetailActivityNew.class, new Intent().putExtra("movie_id", "1"));
	}

	@Test
	public void emptyCommentAndLoggedOutCommentAreRefused() throws Exception {
		MovieDetailActivityNew detail = detail("3");
		// Film 3 has no comments, so the list is expected to stay empty.
		ListView list = comments(detail, 0);
		detail.pinglunFragment.getView().findViewById(R.id.inputlayoutback).performClick();
		waitFor(visibility(detail.findViewById(R.id.inputlayout), View.VISIBLE));
		detail.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入评论内容！", toast());
		((EditText) detail.findViewById(R.id.input_edit)).setText("还不错");
		detail.findViewById(R.id.send_btn).performClick();
		assertEquals("你还未登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		follow(detail, LoginActivity.class);
		// A refused comment adds nothing to the list.
		assertEquals(0, list.getCount());
	}

	@Test
	public void favouriteStarAddsAndCancelsAndIsStored() throws Exception {
		login("13800000002", "12345678");
		MovieDetailActivityNew detail = detail("3");
		int off = R.drawable.wole_ic_favorite_titlelbar_videoplayer_pressed;
		int on = R.drawable.wole_ic_favorite_titlelbar_videoplayer_clicked;
		assertEquals(off, art(detail.favoButton));
		for (int round = 0; round < 2; round++) {
			// A final copy is needed for the anonymous class, because detail is reassigned when
			// the detail is reopened.
			final MovieDetailActivityNew d = detail;
			// scflags changing is the sign that the favourite reply has been handled.
			final int was = d.scflags;
			d.favoButton.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return d.scflags != was;
				}
			});
			assertEquals(round == 0 ? "收藏成功" : "取消收藏", toast());
			assertEquals(round == 0 ? on : off, art(d.favoButton));
			detail = detail("3"); // reopened: the stored state
			// Round 0 adds the favourite and round 1 removes it; the reopened detail has to show
			// the state stored on the server, 1 and then 0.
			assertEquals(round == 0 ? 1 : 0, detail.scflags);
			assertEquals(round == 0 ? on : off, art(detail.favoButton));
		}
	}
}
