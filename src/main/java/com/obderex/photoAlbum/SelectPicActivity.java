/*
 * Shows the device's pictures grouped by folder in a grid. InitData attaches GroupAdapter,
 * registers a receiver for Constant.ACTION_UPDATE that finishes this screen, and starts getImages.
 * getImages scans MediaStore on a background thread, then swaps groupMap, groupKeys and covers in
 * on the UI thread. Grid position p is the folder groupKeys.get(p). When tapped, that folder's
 * path list from groupMap goes to ShowImageActivity as the "data" extra. The receiver is
 * unregistered in onDestroy.
 */
package com.obderex.photoAlbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import com.obderex.R;

/**
 * 相册: the device's pictures grouped by folder. A tapped folder opens ShowImageActivity with
 * its paths; when the choice is made (Constant.ACTION_UPDATE) this screen closes too.
 */
public class SelectPicActivity extends Activity {
	private GridView mGridView;
	private GroupAdapter adapter;
	// 文件夹路径 -> 其中的图片路径
	private LinkedHashMap<String, ArrayList<String>> groupMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Folder keys in groupMap's insertion order, giving index access for grid positions; rebuilt
	 * each time groupMap is replaced.
	 */
	private ArrayList<String> groupKeys = new ArrayList<String>();
	/**
	 * Cover bitmap per folder key. A null cover, for example a failed decode, makes getView show
	 * the default drawable.
	 */
	private HashMap<String, Bitmap> covers = new HashMap<String, Bitmap>();
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selsectphoto);
		// InitData uses mGridView, which InitView sets, so this order is required.
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		mGridView = (GridView) findViewById(R.id.main_grid);
	}

	private void InitData() {
		adapter = new GroupAdapter();
		mGridView.setAdapter(adapter);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Paired with unregisterReceiver in onDestroy. Any ACTION_UPDATE broadcast closes this
		// screen, whatever its extras.
		registerReceiver(receiver, new IntentFilter(Constant.ACTION_UPDATE));
		getImages();
	}

	private void InitListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectPicActivity.this, ShowImageActivity.class);
				// groupMap and groupKeys are replaced together on the UI thread, so the key at a
				// grid position is always present in groupMap.
				intent.putStringArrayListExtra("data", groupMap.get(groupKeys.get(position)));
				startActivity(intent);
			}
		});
	}

	/**
	 * Scans MediaStore on a thread, newest first, grouping the paths by folder; the first
	 * picture of each folder is its cover.
	 */
	private void getImages() {
		new Thread() {
			@Override
			public void run() {
				// Filled in locals and published only from the UI thread, so the adapter never
				// reads a half-built map.
				LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
				HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
				// Only the DATA column (the file path) is read, newest modified first. Because
				// LinkedHashMap keeps first-seen order, folders are listed by their newest
				// picture.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// query may return null; the grid then receives an empty map.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						// The key is the full parent path, e.g. /sdcard/DCIM/Camera for
						// /sdcard/DCIM/Camera/a.jpg. The grid title shows only its last part,
						// Camera.
						String parentName = new File(path).getParent();
						if (!map.containsKey(parentName)) {
							map.put(parentName, new ArrayList<String>());
							// Only the first, newest picture of each folder is decoded, at about
							// 200 px on its short side, as the cover.
							bitmaps.put(parentName, ChildAdapter.decodeThumb(path, 200));
						}
						map.get(parentName).add(path);
					}
					cursor.close();
				}
				final LinkedHashMap<String, ArrayList<String>> result = map;
				final HashMap<String, Bitmap> resultCovers = bitmaps;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						groupMap = result;
						// Copying the key set into a list lets getView and onItemClick look
						// folders up by position.
						groupKeys = new ArrayList<String>(result.keySet());
						covers = resultCovers;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in InitData.
		unregisterReceiver(receiver);
	}

	/**
	 * One folder: cover, name and number of pictures.
	 */
	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return groupMap.get(groupKeys.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SelectPicActivity.this).inflate(
						R.layout.gird_group_item, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.group_image);
				holder.title = (TextView) convertView.findViewById(R.id.group_title);
				holder.count = (TextView) convertView.findViewById(R.id.group_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String key = groupKeys.get(position);
			Bitmap cover = covers.get(key);
			if (cover != null) {
				holder.image.setImageBitmap(cover);
			} else {
				holder.image.setImageResource(R.drawable.defaultl);
			}
			holder.title.setText(new File(key).getName());
			// The count shows how many paths the folder holds in groupMap.
			holder.count.setText(Integer.toString(groupMap.get(key).size()));
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView count;
	}
}
