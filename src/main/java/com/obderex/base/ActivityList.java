/*
 * Keeps a static list of activities in the order they were added, so the newest is the last
 * element and tuichu can finish all of them.
 */
package com.obderex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有存活的BaseActivity，按创建顺序排列
 */
public class ActivityList {

	private static List<BaseActivity> activities = new ArrayList<BaseActivity>();

	/** 加入activity */
	public static void addActiviy(BaseActivity activity) {
		activities.add(activity);
	}

	/** 移除activity */
	public static void removeActivity(BaseActivity activity) {
		activities.remove(activity);
	}

	/** 最后加入且还未移除的activity，没有时为null */
	public static BaseActivity getLastActivity() {
		if (activities.isEmpty()) {
			return null;
		}
		return activities.get(activities.size() - 1);
	}

	/** 退出：结束所有activity（各自在onDestroy中移除） */
	public static void tuichu() {
		// Iterating over a copy keeps removals made while finishing from changing the list under
		// the loop.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
			activity.finish();
		}
	}
}
