/*
 * Holds one download task's data. DownloadManager writes its package-private fields; other
 * packages read them through getters and may only set the callback.
 */
package com.obderex.downloadutil;

/**
 * 一个下载任务：地址、文件名、保存路径、进度、状态和封面图
 */
public class DownloadInfo {
	public static final int WAITING = 0;
	public static final int LOADING = 1;
	public static final int STOPPED = 2;
	public static final int SUCCESS = 3;
	public static final int FAILURE = 4;

	String downloadUrl;
	String fileName;
	String fileSavePath;
	long progress;
	/**
	 * DownloadManager sets this to -1 when the server sends no length.
	 */
	long fileLength;
	int state;
	boolean autoResume;
	boolean autoRename;
	String logo;
	//每次开始、暂停或删除加一，旧的下载线程据此退出
	volatile int runId;
	/**
	 * Not saved by DownloadManager, so tasks read back at startup have no callback until
	 * setCallBack is called.
	 */
	DownloadManager.DownloadCallBack callBack;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getState() {
		return state;
	}

	public String getLogo() {
		return logo;
	}

	public void setCallBack(DownloadManager.DownloadCallBack callBack) {
		this.callBack = callBack;
	}
}
