/*
 * A ViewPager that moves one page forward every interval milliseconds (1500 by default) once
 * startAutoScroll is called. It uses a Runnable that reposts itself on a Handler, and stops when
 * the view leaves its window.
 */
package com.obderex.recycle;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 每隔interval毫秒自动翻到下一页的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private Handler handler = new Handler();
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Reposting itself keeps the cycle going until its callbacks are removed.
			setCurrentItem(getCurrentItem() + 1);
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing pending posts first keeps repeated calls from running two cycles at once.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	// 离开窗口(界面销毁)后不再翻页
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
