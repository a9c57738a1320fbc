/*
 * Exercises the app update flow across three tests that share helpers. The test server is given an
 * upgrade version, apk url, note and mode, a screen is started, and waitUpdateDialog waits for the
 * update AlertDialog. serviceReady registers a created DownloadService for binding, and
 * systemStarts clicks the positive button, hands the captured start intent to that service and
 * waits for its one notification. server.holdFiles(true) keeps the file pending so the
 * notification and progress screen can be checked mid-download. The installed version is 1.0,
 * which decides whether an upgrade version prompts.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.obderex.base.MyApplication;
import com.obderex.update.DownloadService;
import com.obderex.update.NotificationActivity;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** App update: the check at start, the update dialog, the apk download with its notification, and the update screen. */
public class UpdateTest extends AppTest {

	@Test
	public void updatesAtStart() throws Exception {
		// Version 2.0 is above the installed 1.0, and mode "normal" gives the dialog the dismiss
		// button whose label is checked below.
		server.setUpgrade("2.0", "apk/app.apk", "修复问题", "normal");
		start(MainActivity.class, null);
		AlertDialog dialog = waitUpdateDialog();
		assertEquals("稍后", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("修复问题", text(dialog, android.R.id.message));
		// The binder must be registered before systemStarts clicks, because that click makes the
		// app bind to the service.
		ServiceController<DownloadService> service = serviceReady();
		// Holding the file keeps the download unfinished, so the app's downloading flag and the
		// notification can be checked while it runs.
		server.holdFiles(true);
		final NotificationManager nm = systemStarts(dialog, service);
		assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).isDownload());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.download_notification_layout, shown.contentView.getLayoutId());

		// a tap on the notification opens the progress screen, which gets the service's callback
		NotificationActivity progress = start(NotificationActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
		// Releasing the file lets the download complete; then the progress screen finishes, the
		// notification is cleared and an install intent is started.
		server.holdFiles(false);
		waitFor(finishing(progress));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(0, shadowOf(nm).size());
		assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).isDownload());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The apk is saved under ObdeRex/update on external storage, and its file name app.apk
		// matches the last segment of the url apk/app.apk.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ObdeRex/update/app.apk"), apk);
		// Finding an entry shows that the saved file opens as a zip archive rather than being
		// empty or cut short.
		assertTrue(new ZipFile(apk).getEntry("assets/version.txt") != null);
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndOlderOrSameVersionAsksNothing() throws Exception {
		// Version 1.1 still exceeds 1.0, and mode "force" hides the negative button and makes the
		// dialog non-cancelable, so a back press leaves it showing.
		server.setUpgrade("1.1", "apk/app.apk", "必须更新", "force");
		start(MainActivity.class, null);
		AlertDialog dialog = waitUpdateDialog();
		assertEquals("检测到新版本(1.1)", shadowOf(dialog).getTitle().toString());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		// the update screen with an older and the same version (the app is 1.0): the check ends and no dialog follows
		GengXingActivity screen = start(GengXingActivity.class, null);
		// Neither 0.9 nor 1.0 is newer than the installed 1.0, so each click shows only the
		// checking ProgressDialog, which closes with no update dialog after it.
		for (String version : new String[] { "0.9", "1.0" }) {
			server.setUpgrade(version, "apk/app.apk", "", "force");
			screen.findViewById(R.id.update).performClick();
			final Dialog checking = ShadowDialog.getLatestDialog();
			assertTrue(checking instanceof ProgressDialog);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !checking.isShowing();
				}
			});
			// The latest dialog still being the checking dialog proves that no update AlertDialog
			// was created once the check ended.
			assertTrue(ShadowDialog.getLatestDialog() == checking);
		}
	}

	@Test
	public void updateScreenChecksAndCancels() throws Exception {
		server.setUpgrade("2.0", "apk/app.apk", "新版本", "normal");
		GengXingActivity screen = start(GengXingActivity.class, null);
		assertEquals("当前版本名:1.0", text(screen, R.id.version));
		screen.findViewById(R.id.update).performClick();
		AlertDialog dialog = waitUpdateDialog();
		ServiceController<DownloadService> service = serviceReady();
		server.holdFiles(true);
		final NotificationManager nm = systemStarts(dialog, service);
		NotificationActivity progress = start(NotificationActivity.class,
				shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		// Cancel is tapped while the file is still held, so it lands while the download is
		// pending; after release, the notification goes and no apk is left on storage.
		progress.findViewById(R.id.cancel).performClick();
		assertTrue(progress.isFinishing());
		server.holdFiles(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 0;
			}
		});
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ObdeRex/update/app.apk").exists());

		// leaving the screen stops the canceled service
		close(screen);
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so it is excluded here or a showing checking
	 * dialog would be returned as the update dialog.
	 */
	private static AlertDialog waitUpdateDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The host's part: the service the app binds to exists, so bindService hands over its binder. */
	private static ServiceController<DownloadService> serviceReady() {
		// create() runs only onCreate; handing its onBind binder to Robolectric makes a later
		// bindService to this component connect to this same instance.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.get().onBind(new Intent()));
		return service;
	}

	/** Taps 更新. The host's part: startService delivers the app's intent (apkUrl); then the binding connects and the download starts. */
	private static NotificationManager systemStarts(AlertDialog dialog, ServiceController<DownloadService> service) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runs just the click, so that the service gets its start intent before the binding connects
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// This removes the intent that the loop only peeked at; if 100 tasks ran without a start,
		// started is null and the next line throws instead of looping forever.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// startCommand delivers the app's own intent, with its apkUrl, to the service created in
		// serviceReady, using flags 0 and startId 1.
		service.withIntent(started).startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification marks the download as begun; callers read it with get(0).
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 1;
			}
		});
		return nm;
	}
}
