/*
 * Lists the download tasks held by a shared DownloadManager, showing name, logo, size, percentage
 * and state, with buttons to pause, resume or delete each task. The adapter reads the manager
 * directly for its count and rows, so each redraw reflects the manager's current tasks. One
 * callback is attached to every task on create so that progress changes refresh the list, and it
 * is detached from each task in onDestroy.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.obderex.base.BaseActivity;
import com.obderex.downloadutil.DownloadInfo;
import com.obderex.downloadutil.DownloadManager;
import com.obderex.downloadutil.XutilDownloadService;
import com.obderex.util.ImageLoaderHelper;

/*
 * 下载中心：列出下载任务的名称、进度和状态，可暂停、继续和删除
 */
public class DownLoadActivity extends BaseActivity {

	private TextView back;
	private TextView title;
	private ListView listView;
	private DownloadManager downloadManager;
	private DownloadListAdapter adapter;

	//任务进度或状态变化时刷新列表
	private DownloadManager.DownloadCallBack callBack = new DownloadManager.DownloadCallBack() {
		@Override
		public void onChanged(DownloadInfo info) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadlayout);
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.noData));
	}

	private void InitData() {
		title.setText("下载中心");
		// Only tasks present at this point get the callback; the loop runs once, here.
		downloadManager = XutilDownloadService.getDownloadManager(getApplicationContext());
		for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
			downloadManager.getDownloadInfo(i).setCallBack(callBack);
		}
		adapter = new DownloadListAdapter();
		listView.setAdapter(adapter);
	}

	private void InitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadActivity.this.finish();
			}
		});
	}

	/**
	 * Maps a task state to its label; any value other than the four named states reads as 下载失败.
	 */
	private String stateText(int state) {
		switch (state) {
		case DownloadInfo.WAITING:
			return "等待中";
		case DownloadInfo.LOADING:
			return "下载中";
		case DownloadInfo.STOPPED:
			return "已暂停";
		case DownloadInfo.SUCCESS:
			return "已完成";
		default:
			return "下载失败";
		}
	}

	private class DownloadListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadManager.getDownloadInfoListCount();
		}

		@Override
		public Object getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DownLoadActivity.this).inflate(R.layout.downloaditem, parent, false);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.label = (TextView) convertView.findViewById(R.id.download_label);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.much = (TextView) convertView.findViewById(R.id.much);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_pb);
				holder.stopBtn = (Button) convertView.findViewById(R.id.download_stop_btn);
				holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the task and both click listeners are rebound on every call,
			// and each listener captures this task object rather than the position.
			final DownloadInfo info = downloadManager.getDownloadInfo(position);
			ImageLoaderHelper.getInstance(DownLoadActivity.this).displayImage(info.getLogo() + "", holder.logo, R.drawable.defaultl, 0);
			holder.label.setText(info.getFileName());
			holder.state.setText(stateText(info.getState()));
			String much = Formatter.formatFileSize(DownLoadActivity.this, info.getProgress());
			// A length of zero or less means the size is not known yet. Only the downloaded amount
			// is shown and the bar sits at 0, which also keeps the division below from dividing by
			// zero.
			if (info.getFileLength() > 0) {
				much += "/" + Formatter.formatFileSize(DownLoadActivity.this, info.getFileLength());
				// Percent done in whole steps, e.g. 512 bytes of 2048 gives 512*100/2048 = 25.
				holder.progressBar.setProgress((int) (info.getProgress() * 100 / info.getFileLength()));
			} else {
				holder.progressBar.setProgress(0);
			}
			holder.much.setText(much);
			// Waiting and loading tasks offer pause, finished ones show a disabled 完成, and stopped
			// or failed ones offer 继续.
			switch (info.getState()) {
			case DownloadInfo.WAITING:
			case DownloadInfo.LOADING:
				holder.stopBtn.setText("暂停");
				holder.stopBtn.setEnabled(true);
				break;
			case DownloadInfo.SUCCESS:
				holder.stopBtn.setText("完成");
				holder.stopBtn.setEnabled(false);
				break;
			default:
				holder.stopBtn.setText("继续");
				holder.stopBtn.setEnabled(true);
				break;
			}
			holder.stopBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The state is checked when tapped, not when drawn: a waiting or loading
						// task is stopped, and anything else is resumed.
						if (info.getState() == DownloadInfo.WAITING || info.getState() == DownloadInfo.LOADING) {
							downloadManager.stopDownload(info);
						} else {
							downloadManager.resumeDownload(info);
						}
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					notifyDataSetChanged();
				}
			});
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						downloadManager.removeDownload(info);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Row views are looked up once per inflated row and kept in the row's tag.
	 */
	private static class ViewHolder {
		ImageView logo;
		TextView label;
		TextView state;
		TextView much;
		ProgressBar progressBar;
		Button stopBtn;
		Button deleteBtn;
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing each task's callback keeps the tasks held by the manager from calling back into
		// this destroyed screen's adapter.
		for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
			downloadManager.getDownloadInfo(i).setCallBack(null);
		}
	}
}
