/*
 * Reads the default display's size, looks up the status bar height in the system's resources, and
 * dims or restores an Activity window by setting its alpha.
 */
package com.syvovia.myweb.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸、状态栏高度、窗口背景透明度
 */
public class ScreenUtils {

	private ScreenUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static DisplayMetrics getMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// A fresh DisplayMetrics is filled on each call, so the values follow the current display
		// state, such as rotation.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/** 状态栏高度(px)，取系统的 status_bar_height，取不到时为0 */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when no such resource exists, and the check below turns that
		// into a height of 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** 同 getStatusBarHeight */
	public static int getStatusHeight(Context context) {
		return getStatusBarHeight(context);
	}

	/**
	 * 设置窗口背景透明度，弹窗出现时变暗(如0.5f)，消失时恢复(1f)
	 */
	public static void setBackgroundAlpha(Context context, float bgAlpha) {
		// Any Context that is not an Activity has no window to change here, so the call does
		// nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
