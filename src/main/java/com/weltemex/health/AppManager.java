/*
 * Keeps a process-wide set of live activities, each added once on creation and removed on
 * destruction, so that finishAllActivity can close them all together.
 */
package com.weltemex.health;

import java.util.Stack;

import android.app.Activity;

/**
 * Activity栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有已登记的Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// Cleared here because finish only schedules each onDestroy, so the later removeActivity
		// calls find nothing left to remove.
		activityStack.clear();
	}
}
