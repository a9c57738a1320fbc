/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. onTouchEvent tracks a drag
 * that starts with the list at its top and moves the hidden header into view through its top
 * padding, stepping state from NONE to PULL to RELEASE. Lifting in RELEASE enters REFRESHING and
 * calls onRefresh; the owner must call onRefreshComplete to hide the header. Scroll callbacks run
 * checkLoad, which calls onLoad once the footer is the last visible row. The owner then reports
 * the page size through setResultSize and calls onLoadComplete to allow the next load.
 */
package com.obderex.listrefresh;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obderex.R;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView
 * 头部和尾部各占一个位置,所以条目的position要算上头部
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	// 下拉距离与头部位移的比例
	private static final int RATE = 2;
	// 头部完全露出后还需多拉的距离,超过才算"松开刷新"
	private static final int SPACE = 20;
	// 头部状态
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	private int state = NONE;

	private View header;
	private View footer;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	private int headerHeight;
	private int startY;
	/**
	 * True once a drag's start Y has been recorded while the first row is visible.
	 */
	private boolean isRecorded;
	private boolean isLoading;
	private boolean loadEnable = true;
	private boolean isLoadFull;
	/**
	 * Result sizes are compared against this; a page shorter than this ends loading.
	 */
	private int pageSize = 10;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.listview_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		// 量出头部高度,用负的上边距把它藏起来
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// UNSPECIFIED specs give the header's natural height before any layout has run.
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		lastUpdate.setText(context.getString(R.string.auto_lastUpdateTime, now()));
		refreshHeader();
		// The header and footer are not selectable but still count in positions and in getCount.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	// 关闭加载更多时去掉尾部
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (loadEnable) {
			// Checking the footer count keeps the footer from being added twice.
			if (getFooterViewsCount() == 0) {
				addFooterView(footer, null, false);
			}
		} else {
			removeFooterView(footer);
		}
	}

	/**
	 * 每次拿到一页数据后调用:0条为无数据,不足一页为已全部加载,满一页为还有更多
	 */
	public void setResultSize(int resultSize) {
		loading.setVisibility(View.GONE);
		// With pageSize 10: 0 results shows noData, 7 shows loadFull, and 10 or more shows more
		// and allows the next load.
		if (resultSize == 0) {
			isLoadFull = true;
			noData.setVisibility(View.VISIBLE);
			loadFull.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		} else if (resultSize < pageSize) {
			isLoadFull = true;
			noData.setVisibility(View.GONE);
			loadFull.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
		} else {
			isLoadFull = false;
			noData.setVisibility(View.GONE);
			loadFull.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
		}
	}

	public void onRefreshComplete() {
		state = NONE;
		lastUpdate.setText(getContext().getString(R.string.auto_lastUpdateTime, now()));
		refreshHeader();
	}

	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		checkLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkLoad();
		}
	}

	// 尾部露出来、有数据、还有下一页且不在刷新/加载中时,加载下一页
	private void checkLoad() {
		if (!loadEnable || isLoadFull || isLoading || state == REFRESHING
				|| onLoadListener == null) {
			return;
		}
		// The count includes the header and footer, so equal means there are no data rows and
		// nothing to page.
		if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		// The footer is the last position, so this is true once it scrolls into view; isLoading
		// blocks repeats until onLoadComplete.
		if (getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			more.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Picks up a start point when the list reaches the top in the middle of a drag, so a
			// drag that began lower can still pull.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// E.g. with headerHeight 60, a 100-pixel drag gives offset 50, PULL and padding
				// -10; RELEASE needs an offset of 80, which is a 160-pixel drag.
				int offset = ((int) ev.getY() - startY) / RATE;
				if (offset <= 0) {
					state = NONE;
				} else if (offset < headerHeight + SPACE) {
					state = PULL;
				} else {
					state = RELEASE;
				}
				refreshHeader();
				if (state != NONE) {
					// For NONE, refreshHeader has already set the hiding padding, so only pulled
					// states move the header with the drag.
					topPadding(offset - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// Lifting before the threshold drops back to NONE and hides the header; lifting from
			// NONE changes nothing.
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				refreshHeader();
			}
			break;
		}
		// The event still goes to ListView, so scrolling and clicks keep working during the drag.
		return super.onTouchEvent(ev);
	}

	// 按状态更新头部
	private void refreshHeader() {
		switch (state) {
		case NONE:
			topPadding(-headerHeight);
			tip.setVisibility(View.VISIBLE);
			tip.setText(R.string.auto_pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			break;
		case PULL:
			tip.setVisibility(View.VISIBLE);
			tip.setText(R.string.auto_pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			break;
		case RELEASE:
			tip.setVisibility(View.VISIBLE);
			tip.setText(R.string.auto_release_to_refresh);
			refreshing.setVisibility(View.GONE);
			break;
		case REFRESHING:
			// Padding 0 keeps the header fully shown while refreshing.
			topPadding(0);
			tip.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void topPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top,
				header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	private String now() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
