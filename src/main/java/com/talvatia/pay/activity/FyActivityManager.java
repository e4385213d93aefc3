/*
 * Keeps a process-wide static list of SDK activities so that entries can be dropped by class, or
 * all of them finished at once.
 */
package com.talvatia.pay.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:SDK的Activity管理
 */
public final class FyActivityManager {

	private static final List<Activity> mActivities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public static void removeActivity(Class<?> cls) {
		// Walks backwards so that removing index i does not shift entries not yet visited;
		// matching is by exact class, so subclasses stay in the list.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (mActivities.get(i).getClass() == cls) {
				mActivities.remove(i);
			}
		}
	}

	/** 关闭所有SDK页面 **/
	public static void exitAppaction() {
		for (Activity activity : mActivities) {
			// Activities already finishing are skipped, and the list is emptied after the loop.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}
}
