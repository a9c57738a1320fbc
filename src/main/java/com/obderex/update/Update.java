/*
 * Compares a server-supplied version name with the app's own version code. When the remote version
 * is higher, it shows a dialog offering the new package. Accepting marks the application as
 * downloading, starts DownloadService with the package URL, and binds to it through the connection
 * given to the constructor. A "force" value leaves only the update button and makes the dialog
 * non-cancelable, so the user can only accept.
 */
package com.obderex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.obderex.base.MyApplication;
import com.obderex.util.AppUtils;

public class Update {

	Context mcontext;
	MyApplication app;
	ServiceConnection conn;

	public Update(Context context, MyApplication app,
			ServiceConnection connection) {
		this.mcontext = context;
		this.app = app;
		this.conn = connection;
	}

	public void CheckUpdate(String versionname, String apkurl, String message,
			String type, String forceString, String tixinString) {
		// The dots are stripped and the rest is parsed as an int, so "1.2.3" becomes 123; any
		// other non-digit character makes parseInt throw NumberFormatException.
		Log.d("TAG", "----获取到的：" + Integer.parseInt(versionname.replace(".", ""))
				+ "----自身的：" + AppUtils.getVersionCode(mcontext));

		if (Integer.parseInt(versionname.replace(".", "")) > AppUtils
				.getVersionCode(mcontext)) {
			showUpdateDialog(apkurl, versionname, forceString, tixinString);
		}
	}

	public void showUpdateDialog(String apkurl, String versionname,
			String forceString,String tixinString) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("检测到新版本(" + versionname + ")");
		builder.setMessage(tixinString);
		final String url = apkurl;

		// forceString must not be null, since equals is called on it.
		if (forceString.equals("force")) {
			Log.d("TAG", "------不可删除----");
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.setDownload(true);
							StarDownload(url);
						}
					});
			// With cancelable off, back presses and outside taps do not dismiss the dialog, so
			// update is the only way out.
			builder.setCancelable(false);
			
		} else {
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.setDownload(true);
							StarDownload(url);
						}
					}).setNegativeButton("稍后",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							});
		}
		builder.show();
	}
	/**
	 * Builds the same dialog as showUpdateDialog, step for step.
	 */
	public void showUpdateDialogBak(String apkurl, String versionname,
			String forceString,String tixinString) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("检测到新版本(" + versionname + ")");
		builder.setMessage(tixinString);
		final String url = apkurl;

		if (forceString.equals("force")) {
			Log.d("TAG", "------不可删除----");
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.setDownload(true);
							StarDownload(url);
						}
					});
			builder.setCancelable(false);
			
		} else {
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.setDownload(true);
							StarDownload(url);
						}
					}).setNegativeButton("稍后",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							});
		}
		builder.show();
	}

	public void StarDownload(String Url) {
		Intent it = new Intent(mcontext, DownloadService.class);
		it.putExtra("apkUrl", Url);
		// Starting as well as binding keeps the service running after the connection is unbound.
		mcontext.startService(it);
		mcontext.bindService(it, conn, Context.BIND_AUTO_CREATE);
	}
}
