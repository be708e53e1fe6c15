/*
 * Keeps every activity added to it on one shared stack, so that the most recent one, a given one,
 * or all of them can be finished together; the stack is created on the first addActivity.
 */
package cn.garvotec.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的界面
 */
public class AppManager {
	public static Stack<Activity> activityStack;
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/** 结束当前（最后加入的）界面 */
	public void finishActivity() {
		finishActivity(activityStack.lastElement());
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
