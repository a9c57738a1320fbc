/*
 * Bound service that downloads the APK at apkUrl. A client binds, passes a callback through
 * addCallback and calls start, which shows an ongoing notification and launches a worker thread.
 * The worker streams the file into ObdeRex/update on external storage and posts progress, finish,
 * cancel or fail to a main-looper Handler. That handler updates the notification's RemoteViews and
 * forwards progress as an Integer and the outcome as "finish", "cancel" or "fail". On success it
 * opens the system installer. The volatile canceled flag is the mutable field the worker reads
 * while the main thread may write it.
 */
package com.obderex.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obderex.R;
import com.obderex.base.MyApplication;
import com.obderex.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：下载apkUrl指向的安装包，在通知栏显示进度，通过回调报告进度和结果，下载完成后交给系统安装
 */
public class DownloadService extends Service {
	private static final int NOTIFY_ID = 0;
	private static final int MSG_FINISH = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_CANCEL = 2;
	private static final int MSG_FAIL = 3;

	private String apkUrl;
	/**
	 * Written by cancel on the binder caller's thread and polled by the worker before each read;
	 * volatile makes the change visible there.
	 */
	private volatile boolean canceled;
	/**
	 * Set in start and cleared in done, so a second start during a download does nothing.
	 */
	private boolean downloading;
	private NotificationActivity.ICallbackResult callback;
	private NotificationManager mNotificationManager;
	private Notification.Builder builder;
	private RemoteViews views;
	private DownloadBinder binder = new DownloadBinder();

	/**
	 * Main-looper handler, so notification updates, callbacks and the installer launch all run on
	 * the UI thread, not on the worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				views.setTextViewText(R.id.tv_progress, msg.arg1 + "%");
				// The bar's maximum is 100, so arg1 is the percentage the worker computed.
				views.setProgressBar(R.id.progressbar, 100, msg.arg1, false);
				mNotificationManager.notify(NOTIFY_ID, builder.build());
				backResult(msg.arg1);
				break;
			case MSG_FINISH:
				done("finish");
				// 下载完成，打开安装界面
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// msg.obj is the saved file; the MIME type marks it as an Android package for the
				// installer.
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				// NEW_TASK is needed to start an activity from a Service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case MSG_CANCEL:
				done("cancel");
				break;
			// Handles MSG_FAIL and any other code as a failure.
			default:
				Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
				done("fail");
				break;
			}
		}
	};

	public class DownloadBinder extends Binder {
		public void addCallback(NotificationActivity.ICallbackResult cb) {
			callback = cb;
		}

		public void start() {
			if (!downloading) {
				downloading = true;
				// Reset so a cancel left over from an earlier download does not stop this one at
				// once.
				canceled = false;
				setUpNotification();
				startDownload();
			}
		}

		public void cancel() {
			canceled = true;
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only stores the URL; downloading waits for DownloadBinder.start.
		apkUrl = intent.getStringExtra("apkUrl");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Keeps the earlier URL when the binding intent carries none, as with
		// NotificationActivity's intent.
		if (intent.getStringExtra("apkUrl") != null) {
			apkUrl = intent.getStringExtra("apkUrl");
		}
		return binder;
	}

	private void backResult(Object result) {
		if (callback != null) {
			callback.OnBackResult(result);
		}
	}

	/* 下载结束（完成、取消或失败） */
	private void done(String result) {
		// Clearing downloading first lets a later start be accepted. stopSelf ends the started
		// state, but a bound client keeps the service alive until it unbinds.
		downloading = false;
		mNotificationManager.cancel(NOTIFY_ID);
		((MyApplication) getApplication()).setDownload(false);
		backResult(result);
		stopSelf();
	}

	private void setUpNotification() {
		views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		views.setTextViewText(R.id.tv_progress, "0%");
		views.setProgressBar(R.id.progressbar, 100, 0, false);
		// 点击通知打开下载进度界面
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NotificationActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载")
				.setContent(views)
				.setOngoing(true)
				.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	private void startDownload() {
		// Copied before the thread starts, so a later onBind with another apkUrl does not change
		// this download.
		final String url = apkUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name is the URL's last path segment, e.g. a path ending in
				// /files/app.apk saves as app.apk. A URL with no path segment falls back to
				// update.apk.
				String name = Uri.parse(url).getLastPathSegment();
				File apk = new File(Environment.getExternalStorageDirectory().getPath() + "/ObdeRex/update/",
						name == null ? "update.apk" : name);
				HttpURLConnection conn = null;
				try {
					apk.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(HttpUtils.getUrl(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 goes to the failure path through the IOException
					// below.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					try {
						byte[] buffer = new byte[8192];
						long count = 0;
						int last = 0;
						int n;
						// canceled is checked before each read, so a cancel stops the loop after
						// at most the current 8 KB block.
						while (!canceled && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							count += n;
							// Long arithmetic keeps count * 100 from overflowing: 4,096,000 of
							// 8,192,000 bytes gives 50. Without a content length, progress stays 0
							// and nothing is posted.
							int progress = length > 0 ? (int) (count * 100 / length) : 0;
							// Only increases are posted, so at most 100 progress messages reach
							// the main thread however many reads occur.
							if (progress > last) {
								last = progress;
								handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// The partial file is deleted before the cancel is reported.
					if (canceled) {
						apk.delete();
						handler.sendEmptyMessage(MSG_CANCEL);
					} else {
						handler.obtainMessage(MSG_FINISH, apk).sendToTarget();
					}
				} catch (IOException e) {
					Log.d("TAG", "更新下载失败：" + e);
					// An exception raised after a cancel is still reported as a cancel, not a
					// failure.
					handler.sendEmptyMessage(canceled ? MSG_CANCEL : MSG_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
