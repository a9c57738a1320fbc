/*
 * Hands out one shared DownloadManager and starts this service each time it builds a new one; the
 * service itself only refuses binding.
 */
package com.obderex.downloadutil;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：持有下载管理器，管理器建立时启动，让应用在后台继续下载
 */
public class XutilDownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context appContext) {
		// 每个应用实例一个管理器
		if (DOWNLOAD_MANAGER == null || DOWNLOAD_MANAGER.mContext != appContext) {
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, XutilDownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
