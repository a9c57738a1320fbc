/*
 * Keeps download tasks in a list mirrored to SharedPreferences as JSON and runs them on one daemon
 * thread, so downloads happen one after another in the order they were started. Public calls
 * change state and save on the caller's thread. The worker reports progress and final state by
 * posting to the main looper. A per-task runId ties each worker run to the start that queued it:
 * stop, remove and every start increment it, and a run and its posted state changes drop out once
 * the id no longer matches.
 */
package com.obderex.downloadutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.obderex.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理器：任务列表保存在SharedPreferences里，下载在一个后台线程上依次进行，
 * 文件已有一部分时用Range头续传
 */
public class DownloadManager {

	/** 任务的进度或状态变化时在主线程回调 */
	public interface DownloadCallBack {
		void onChanged(DownloadInfo info);
	}

	private static final String PREFS = "download_tasks";

	final Context mContext;
	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * With a single thread, a second task waits until the first finishes or quits; the daemon flag
	 * keeps this thread from holding the process open.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "download");
			thread.setDaemon(true);
			return thread;
		}
	});

	DownloadManager(Context appContext) {
		mContext = appContext;
		// 读出保存的任务，上次没有下完的记为暂停
		String saved = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("list", "[]");
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				DownloadInfo info = new DownloadInfo();
				info.downloadUrl = json.getString("url");
				info.fileName = json.getString("fileName");
				info.fileSavePath = json.getString("target");
				info.fileLength = json.getLong("fileLength");
				info.state = json.getInt("state");
				info.autoResume = json.getBoolean("autoResume");
				info.autoRename = json.getBoolean("autoRename");
				info.logo = json.optString("logo", null);
				// Progress is taken from the bytes already on disk, e.g. a 3000-byte partial file
				// reads back as 3000.
				info.progress = new File(info.fileSavePath).length();
				// No worker survives a restart, so tasks that were waiting or running come back as
				// stopped and need resumeDownload.
				if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.LOADING) {
					info.state = DownloadInfo.STOPPED;
				}
				downloadInfoList.add(info);
			}
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, DownloadCallBack callback, String logo) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = url;
		info.fileName = fileName;
		info.fileSavePath = target;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		info.callBack = callback;
		info.logo = logo;
		info.state = DownloadInfo.WAITING;
		downloadInfoList.add(info);
		// If save throws DbException, the task is already in the list but start is never reached.
		save();
		start(info);
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		// 让正在进行的下载线程退出
		info.runId++;
		info.state = DownloadInfo.STOPPED;
		save();
	}

	public void resumeDownload(DownloadInfo info) throws DbException {
		info.state = DownloadInfo.WAITING;
		save();
		start(info);
	}

	/** 删除任务和已下载的文件 */
	public void removeDownload(DownloadInfo info) throws DbException {
		info.runId++;
		downloadInfoList.remove(info);
		new File(info.fileSavePath).delete();
		save();
	}

	private void start(final DownloadInfo info) {
		// The queued task compares again when it runs, so a stop or remove issued while it waits
		// behind another download skips it entirely.
		final int runId = ++info.runId;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (runId == info.runId) {
					download(info, runId);
				}
			}
		});
	}

	/* 在后台线程上下载，runId变了说明任务已被暂停或删除 */
	private void download(DownloadInfo info, int runId) {
		setState(info, runId, DownloadInfo.LOADING);
		int state = DownloadInfo.FAILURE;
		File file = new File(info.fileSavePath);
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			// Resumes only when autoResume is set and a partial file exists; otherwise the
			// download starts from zero.
			long start = info.autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(HttpUtils.getUrl(info.downloadUrl)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// A 200 reply carries the whole file, so the offset is dropped and the stream below
			// opens without append, overwriting the partial file.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				start = 0;
			}
			int length = conn.getContentLength();
			// With a 206 reply, Content-Length covers only the rest: 1000 bytes on disk plus 4000
			// sent gives fileLength 5000, with progress starting at 1000.
			info.fileLength = length < 0 ? -1 : start + length;
			info.progress = start;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				long last = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Returning here skips the final setState and leaves the state to whatever
					// changed runId.
					if (runId != info.runId) {
						return;
					}
					out.write(buffer, 0, n);
					info.progress += n;
					// last starts at 0, so the first chunk notifies at once, and after that at
					// most once per 500 ms.
					if (System.currentTimeMillis() - last > 500) {
						last = System.currentTimeMillis();
						notifyChanged(info);
					}
				}
				state = DownloadInfo.SUCCESS;
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Log.d("TAG", "下载失败：" + info.downloadUrl + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after success or any IOException; a failure leaves state as FAILURE.
		setState(info, runId, state);
	}

	/* 状态在主线程上改变并保存 */
	private void setState(final DownloadInfo info, final int runId, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posts from an old run are ignored so they can't overwrite a stop or a newer run.
				if (runId != info.runId) {
					return;
				}
				info.state = state;
				if (state == DownloadInfo.SUCCESS && info.autoRename) {
					File renamed = new File(new File(info.fileSavePath).getParentFile(), info.fileName);
					// If the rename fails, the file keeps its save path and the task still counts
					// as succeeded.
					if (new File(info.fileSavePath).renameTo(renamed)) {
						info.fileSavePath = renamed.getPath();
					}
				}
				try {
					save();
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				if (info.callBack != null) {
					info.callBack.onChanged(info);
				}
			}
		});
	}

	private void notifyChanged(final DownloadInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (info.callBack != null) {
					info.callBack.onChanged(info);
				}
			}
		});
	}

	private void save() throws DbException {
		JSONArray array = new JSONArray();
		try {
			for (DownloadInfo info : downloadInfoList) {
				JSONObject json = new JSONObject();
				json.put("url", info.downloadUrl);
				json.put("fileName", info.fileName);
				json.put("target", info.fileSavePath);
				json.put("fileLength", info.fileLength);
				json.put("state", info.state);
				json.put("autoResume", info.autoResume);
				json.put("autoRename", info.autoRename);
				// org.json's put with a null value removes the key, so a task without a logo is
				// saved without one, and the loader's optString reads it back as null.
				json.put("logo", info.logo);
				array.put(json);
			}
		} catch (JSONException e) {
			throw new DbException(e);
		}
		// commit writes synchronously, so the saved list matches memory when save returns.
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("list", array.toString()).commit();
	}
}
