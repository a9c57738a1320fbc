/*
 * Drives the film detail, player and download-centre screens end to end against the test server,
 * then checks what the screens show and what the server recorded. Each test clicks through a
 * screen and uses waitFor until the expected activity or dialog turns up. It then inspects the
 * followed activity and queries the server through ask for play counts, wallets and play logs.
 * Results arrive asynchronously, so two helpers poll for them: waitDialog waits for a newly shown
 * MovieBaseDialog, and waitRow waits for the first download row to reach a given state text.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obderex.dialog.MovieBaseDialog;
import com.obderex.downloadutil.DownloadInfo;
import com.obderex.downloadutil.XutilDownloadService;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Play (the 播放 button), paid-film rules, and download to the download centre. */
public class PlayDownloadTest extends AppTest {

	@Test
	public void playsAFreeFilmLoggedOut() throws Exception {
		MovieDetailActivityNew detail = detail("1");
		// While logged out, download shows the not-logged-in dialog instead of adding a task.
		// Cancelling it keeps the detail screen, so play can be tried next without a login.
		detail.findViewById(R.id.download).performClick(); // download needs a member
		assertEquals("你还未登录", text(ShadowDialog.getLatestDialog(), R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		detail.findViewById(R.id.play).performClick();
		// Blocks until the detail screen has launched an activity, which follow then picks up as
		// the player.
		waitFor(starts(detail));
		VideoActivity video = follow(detail, VideoActivity.class);
		VideoView player = (VideoView) video.findViewById(R.id.buffer);
		// The player's address is the server base plus video/<movie id>.mp4.
		assertEquals(server.getUrl() + "video/1.mp4", player.getVideoURI().toString());
		assertTrue(player.isPlaying());
		// Idling the main looper for two seconds advances playback, so the current-time label
		// reads 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", text(video, R.id.mediacontroller_time_current));
		TextView playPause = (TextView) video.findViewById(R.id.mediacontroller_play_pause);
		// While playing, the toggle reads 暂停 (pause). One click stops playback and switches it to
		// 播放 (play).
		assertEquals("暂停", playPause.getText().toString());
		assertEquals("1.mp4", text(video, R.id.mediacontroller_file_name));
		assertEquals(View.GONE, video.findViewById(R.id.probar).getVisibility());
		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals("播放", playPause.getText().toString());
		assertEquals(View.GONE, video.findViewById(R.id.load_rate).getVisibility());
		// The server's play count for film 1 reads 1521 after this single play.
		assertEquals("1521", ask("mv_details?", "movie_id=1").getString("play_num"));
	}

	@Test
	public void playScreenShowsTheFilmLengthAndTheBarSeeks() throws Exception {
		// Starts the player directly with a url extra, without going through a detail screen.
		VideoActivity video = start(VideoActivity.class, new Intent().putExtra("url", server.getUrl() + "video/10.mp4"));
		// Waiting for the total-time label makes sure the duration is known before seeking.
		// 1:53:55 is 6835 s, which is the 6835000 ms used below.
		waitFor(textIs(video, R.id.mediacontroller_time_total, "1:53:55"));
		SeekBar bar = (SeekBar) video.findViewById(R.id.mediacontroller_seekbar);
		VideoView player = (VideoView) video.findViewById(R.id.buffer);
		// a finger drawn along the bar to its middle
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// A down, move and up sequence at half the bar's height drags from its left edge to its
		// middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		int progress = bar.getProgress();
		// The test treats the bar as running to 1000, so the middle has to land between 400 and
		// 600.
		assertTrue(progress > 400 && progress < 600);
		// The seek maps progress to time as duration × progress / 1000. For example, progress 500
		// gives 6835000 × 500 / 1000 = 3417500 ms, which is checked to within one second.
		assertEquals(6835000L * progress / 1000, player.getCurrentPosition(), 1000);
		// a minute on: the position runs on and the bar follows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// After a minute the bar is worked out from the position as 1000 × position / 6835000, to
		// within one step. It must also have moved past the dragged value.
		assertEquals(1000.0 * player.getCurrentPosition() / 6835000, bar.getProgress(), 1);
		assertTrue(bar.getProgress() > progress);
	}

	@Test
	public void paidFilmNeedsMemberAndWallet() throws Exception {
		MovieDetailActivityNew detail = detail("2");
		// While logged out, film 2's play button leads to the login screen, not the player.
		detail.findViewById(R.id.play).performClick();
		waitFor(starts(detail));
		login(follow(detail, LoginActivity.class), "13800000002", "12345678");
		// A fresh detail screen is opened after login so that it loads with the member's state.
		// Its label then reads 收费 (paid).
		detail = detail("2");
		assertEquals("收费", text(detail, R.id.free));
		detail.findViewById(R.id.play).performClick();
		waitFor(starts(detail));
		VideoActivity video = follow(detail, VideoActivity.class);
		assertEquals(server.getUrl() + "video/2.mp4", ((VideoView) video.findViewById(R.id.buffer)).getVideoURI().toString());
		// Returns to the detail screen before the wallet checks.
		close(video); // back to the film
		// After one play, the wallet reads 1.00 both in the stored preference and on the server.
		// Member 1's profits read 9.00, film 2 has 861 plays, and the view is logged under member
		// 2.
		assertEquals("1.00", pref("wallet"));
		assertEquals("1.00", ask("wallet?", "member_id=2").getString("wallet"));
		assertEquals("9.00", ask("wallet?", "member_id=1").getString("profits"));
		assertEquals("861", ask("mv_details?", "movie_id=2").getString("play_num"));
		assertEquals("2", ask("play_log?", "ref=view&member_id=2").getJSONArray("play_log").getJSONObject(0).getString("movie_id"));

		// 余额不足：充值 opens recharge as "other", 开通会员 as "normal"
		String[] buttons = { "other", "normal" };
		// Holds the previous dialog, so each round waits for a new one instead of returning the
		// last.
		Dialog last = null;
		// With the wallet now too low, both rounds show 账户余额不足 (balance too low). Round 0 presses
		// ok and round 1 presses cancel. Each must close the dialog and open ChongzhiActivity,
		// with mytype "other" and then "normal".
		for (int i = 0; i < 2; i++) {
			detail.findViewById(R.id.play).performClick();
			last = waitDialog(last);
			assertEquals("账户余额不足", text(last, R.id.txt_title));
			last.findViewById(i == 0 ? R.id.btn_ok : R.id.btn_cancel).performClick();
			assertFalse(last.isShowing());
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(ChongzhiActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(buttons[i], next.getStringExtra("mytype"));
		}
		// Neither refused attempt changed the member's wallet on the server.
		assertEquals("1.00", ask("wallet?", "member_id=2").getString("wallet"));
	}

	@Test
	public void downloadsToTheDownloadCentre() throws Exception {
		login("13800000001", "12345678");
		MovieDetailActivityNew detail = detail("1");
		// Holding file transfers keeps the task from finishing, so the row can be seen downloading
		// and then paused.
		server.holdFiles(true);
		detail.findViewById(R.id.download).performClick();
		// With null as the previous dialog, the first MovieBaseDialog shown qualifies. Its title
		// confirms the task was added, and cancel leads on to the download centre.
		MovieBaseDialog added = waitDialog(null);
		assertEquals("成功添加下载任务", text(added, R.id.txt_title));
		added.findViewById(R.id.btn_cancel).performClick();
		DownLoadActivity centre = follow(detail, DownLoadActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.listView);
		// Task 0 is the one just added. Its save path has to lie under ObdeRex on external
		// storage.
		DownloadInfo info = XutilDownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDownloadInfo(0);
		File target = new File(info.getFileSavePath());
		assertTrue(target.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/ObdeRex/"));
		// The row goes through 下载中 (downloading), 已暂停 (paused) and 已完成 (done). The stop button
		// also resumes and reads 继续 while paused.
		waitRow(list, "下载中");
		View row = list.getChildAt(0);
		assertEquals("1.mp4", text(row, R.id.download_label));
		row.findViewById(R.id.download_stop_btn).performClick();
		waitRow(list, "已暂停");
		assertEquals("继续", text(list.getChildAt(0), R.id.download_stop_btn));
		// Releasing the server before resuming lets the transfer finish. The file then holds 300 ×
		// 1024 = 307200 bytes, and the bar reads 100.
		server.holdFiles(false);
		list.getChildAt(0).findViewById(R.id.download_stop_btn).performClick();
		waitRow(list, "已完成");
		assertEquals(300 * 1024, target.length());
		assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.download_pb)).getProgress());

		close(centre); // back to the film

		// the same film again: already in the list
		detail.findViewById(R.id.download).performClick();
		// Passing the first dialog makes the wait accept only a different one. This time the title
		// says the film is already on the device.
		MovieBaseDialog again = waitDialog(added);
		assertEquals("该视频任务已经下载到本地了", text(again, R.id.txt_title));
		again.findViewById(R.id.btn_cancel).performClick();
		list = (ListView) follow(detail, DownLoadActivity.class).findViewById(R.id.listView);
		waitRow(list, "已完成");

		// Deleting the row empties the adapter at once and removes the file from disk.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(target.exists());
	}

	private static MovieBaseDialog waitDialog(final Dialog before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares by identity, so any MovieBaseDialog other than before qualifies, and
				// with null any MovieBaseDialog does.
				return ShadowDialog.getLatestDialog() instanceof MovieBaseDialog && ShadowDialog.getLatestDialog() != before;
			}
		});
		return (MovieBaseDialog) ShadowDialog.getLatestDialog();
	}

	private static void waitRow(final ListView list, final String state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the first child is read, which suits a centre holding one task. The child
				// count guard covers the time before the list has laid out a row.
				return list.getChildCount() > 0 && text(list.getChildAt(0), R.id.state).equals(state);
			}
		});
	}
}
