/*
 * A single shared loader shows network images in ImageViews. displayImage shows the default
 * picture and tags the view with a key made from radius and url. A cache hit is shown at once. A
 * miss goes to a three-thread pool that downloads with HttpUtils.doGet, decodes, rounds the
 * corners if asked, caches, and posts the result to the main thread. There the view's tag must
 * still equal the key, so recycled list rows never show an image meant for another URL.
 */
package com.obderex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，内存缓存，主线程显示
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	/**
	 * Bound to the main looper, so the posted Runnable may touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At most three downloads run at once, and any further requests wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	// 缓存键：圆角半径 + "|" + url
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes entries by their bitmap bytes, so the 8 MiB limit bounds pixel memory rather
			// than the number of entries.
			return value.getByteCount();
		}
	};

	private ImageLoaderHelper() {
	}

	/**
	 * synchronized, so two threads calling it for the first time still create only one instance.
	 */
	public static synchronized ImageLoaderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, 0, 0);
	}

	/**
	 * @param defaultRes 加载前及失败时显示的图片，0为不设置
	 * @param radius 圆角半径(px)，0为不做圆角
	 */
	public void displayImage(final String url, final ImageView imageView, int defaultRes, final int radius) {
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		// The literal text "null" is also treated as no image. Clearing the tag stops any earlier
		// load for this view from replacing the default picture later.
		if (url == null || url.equals("") || url.equals("null")) {
			imageView.setTag(null);
			return;
		}
		// Worked example: radius 20 and url u give "20|u", so the same URL at another radius is
		// cached and loaded separately.
		final String key = radius + "|" + url;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(url);
				if (bitmap == null) {
					// On a failed download or decode the view keeps its default picture, and
					// nothing is cached, so the next call tries again.
					return;
				}
				if (radius > 0) {
					bitmap = toRound(bitmap, radius);
				}
				cache.put(key, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时ImageView可能已换成别的地址
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			byte[] data = HttpUtils.doGet(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap toRound(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, which the corners need in order to stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was already drawn, which
		// cuts off the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
