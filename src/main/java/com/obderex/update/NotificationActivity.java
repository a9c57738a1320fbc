/*
 * Screen opened from the download notification. It binds to DownloadService, registers its
 * callback and mirrors progress in a ProgressBar. Integer results set the bar, and any other
 * result closes the screen. The cancel button asks the service to stop through the binder, when
 * already bound, and closes at once. The binding is released in onDestroy.
 */
package com.obderex.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;

import com.obderex.R;

/**
 * 更新下载进度界面（点击下载通知打开），可取消下载；下载结束时关闭
 */
public class NotificationActivity extends Activity {

	/** DownloadService报告进度（Integer 0-100）和结果（"finish"、"cancel"、"fail"） */
	public interface ICallbackResult {
		void OnBackResult(Object result);
	}

	private ProgressBar progressBar;
	private DownloadService.DownloadBinder binder;
	private boolean isBinded;

	/**
	 * Runs on the main thread because DownloadService calls it from its main-looper handler, so it
	 * can touch the view directly.
	 */
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {
			if (result instanceof Integer) {
				progressBar.setProgress((Integer) result);
			} else {
				finish();
			}
		}
	};

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			// Replaces any callback set earlier, so only the most recently bound screen receives
			// updates.
			binder.addCallback(callback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationlayout);
		InitView();
		InitListener();
		// BIND_AUTO_CREATE creates the service if it is not running. The intent has no apkUrl
		// extra, so the service keeps the URL it already has.
		bindService(new Intent(this, DownloadService.class), conn, Context.BIND_AUTO_CREATE);
	}

	private void InitView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void InitListener() {
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// binder stays null until onServiceConnected runs, so a tap before then only
				// closes the screen.
				if (binder != null) {
					binder.cancel();
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBinded) {
			unbindService(conn);
		}
	}
}
