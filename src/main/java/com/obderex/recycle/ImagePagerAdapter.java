/*
 * Banner pager adapter. getCount reports Integer.MAX_VALUE pages, and page p shows image p modulo
 * the list size, so the pager can keep moving forward over the same few images. Each page is a new
 * ImageView that loads the entry's "thumb" value through ImageLoaderHelper and calls
 * bannerEventClick when tapped. destroyItem removes that view again.
 */
package com.obderex.recycle;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obderex.util.ImageLoaderHelper;

/**
 * 轮播图适配器:页数近乎无限,第p页显示第p%size张图
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> imageList;
	private BannerEventClick bannerEventClick;

	public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> imageList,
			BannerEventClick bannerEventClick) {
		this.context = context;
		this.imageList = imageList;
		this.bannerEventClick = bannerEventClick;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key object, so a page matches only
		// its own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderHelper.getInstance(context).displayImage(
				imageList.get(position % ListUtils.getSize(imageList)).get("thumb"), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bannerEventClick.eventClick();
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
