package com.obderex.photoAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obderex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of one folder, each with a check box. At most maxCount pictures can be chosen;
 * the chosen positions (indexes into paths) go to the listener after every change.
 */
public class ChildAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	private GridView grid;
	private int maxCount;
	private List<Integer> selectItems = new ArrayList<Integer>();
	private ChoiceCountListener listener;
	// 缩略图缓存，按路径
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public interface ChoiceCountListener {
		void getCount(List<Integer> selected);
	}

	public ChildAdapter(Context context, List<String> paths, GridView grid, int maxCount) {
		this.context = context;
		this.paths = paths;
		this.grid = grid;
		this.maxCount = maxCount;
	}

	/**
	 * Registers the listener told of every change of the selection.
	 */
	public void getChoiceCount(ChoiceCountListener listener) {
		this.listener = listener;
	}

	public List<Integer> getSelectItems() {
		return selectItems;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_child_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.child_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Integer pos = Integer.valueOf(position);
		holder.checkBox.setChecked(selectItems.contains(pos));
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectItems.contains(pos)) {
					selectItems.remove(pos);
				} else if (selectItems.size() < maxCount) {
					selectItems.add(pos);
				} else {
					Toast.makeText(context, "最多只能选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
					return;
				}
				holder.checkBox.setChecked(selectItems.contains(pos));
				if (listener != null) {
					listener.getCount(selectItems);
				}
			}
		});
		showThumb(paths.get(position), holder.image);
		return convertView;
	}

	/**
	 * Shows the cached thumbnail, or decodes it on a thread and puts it into the cell of the grid
	 * that still shows this path.
	 */
	private void showThumb(final String path, ImageView imageView) {
		imageView.setTag(path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.defaultl);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bm = decodeThumb(path, 200);
				if (bm == null) {
					return;
				}
				cache.put(path, bm);
				grid.post(new Runnable() {
					@Override
					public void run() {
						ImageView iv = (ImageView) grid.findViewWithTag(path);
						if (iv != null) {
							iv.setImageBitmap(bm);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Decodes the picture scaled down by a power of two to about size pixels on its short side.
	 */
	static Bitmap decodeThumb(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class ViewHolder {
		private ImageView image;
		private CheckBox checkBox;
	}
}
