/*
 * Keeps a static stack of live activities so the whole app can be closed at once. Activities add
 * and remove themselves, and finishAllActivity finishes each one still open and then empties the
 * stack.
 */
package com.syvovia.myweb.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时入栈、销毁时出栈，退出程序时 finishAllActivity 关闭全部。
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// 复制一份再遍历：finish 会触发 onDestroy 里的 removeActivity
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Skips activities that are already finishing, so finish is not called on them twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
