/*
 * Plays the video at the intent's url extra in a Vitamio VideoView and drives its own controls:
 * play/pause, a seek bar, elapsed and total time, and a buffering indicator. A Runnable reposts
 * itself every second while the activity is resumed and calls updateProgress. The button and seek
 * handlers also call updateProgress for an immediate redraw. The paused flag tells a user pause
 * apart from buffering.
 */
package com.obderex;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obderex.base.BaseActivity;

import io.vov.vitamio.widget.VideoView;

/*
 * 视频播放：播放/暂停、进度条、当前和总时间，未开始播放时显示缓冲提示
 */
public class VideoActivity extends BaseActivity {
	private VideoView mVideoView;
	private ProgressBar probar;
	private TextView loadRate;
	private Button playPause;
	private SeekBar seekBar;
	private TextView timeCurrent;
	private TextView timeTotal;
	private TextView fileName;
	//用户暂停
	private boolean paused = false;
	private Handler handler = new Handler();
	//每秒刷新进度
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolayout);
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		mVideoView = (VideoView) findViewById(R.id.buffer);
		probar = (ProgressBar) findViewById(R.id.probar);
		loadRate = (TextView) findViewById(R.id.load_rate);
		playPause = (Button) findViewById(R.id.mediacontroller_play_pause);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		timeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
		timeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
		fileName = (TextView) findViewById(R.id.mediacontroller_file_name);
	}

	private void InitData() {
		// The last path segment of the url is shown as the file name.
		Uri uri = Uri.parse(getIntent().getStringExtra("url"));
		fileName.setText(uri.getLastPathSegment());
		mVideoView.setVideoURI(uri);
		mVideoView.start();
	}

	private void InitListener() {
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					paused = true;
				} else {
					mVideoView.start();
					paused = false;
				}
				updateProgress();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				long duration = mVideoView.getDuration();
				// Only user drags seek, because updateProgress's own setProgress also fires this
				// callback. With duration 120000 ms, max 1000 and progress 250, the target is
				// 30000 ms.
				if (fromUser && duration > 0) {
					mVideoView.seekTo(duration * progress / bar.getMax());
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	private void updateProgress() {
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		timeCurrent.setText(formatTime(position));
		if (duration > 0) {
			timeTotal.setText(formatTime(duration));
			// Inverse of the seek mapping: 30000 ms of 120000 with max 1000 gives 250. Until the
			// duration is known, the bar and total time stay unchanged.
			seekBar.setProgress((int) (seekBar.getMax() * position / duration));
		}
		playPause.setText(mVideoView.isPlaying() ? "暂停" : "播放");
		//没有在播放又不是用户暂停的，就是在缓冲
		int buffering = mVideoView.isPlaying() || paused ? View.GONE : View.VISIBLE;
		probar.setVisibility(buffering);
		loadRate.setVisibility(buffering);
	}

	/**
	 * Hours appear only from one hour up: 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
	 */
	private String formatTime(long ms) {
		long s = ms / 1000;
		if (s >= 3600) {
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeCallbacks in onPause, so the refresh loop runs only while the screen
		// is in front.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			paused = true;
		}
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
