/*
 * Holds process-wide session state in static fields and restores the saved login when the process
 * starts. onCreate keeps the application context, sets up the image loader, then reads uid and
 * safe back through SPUtils. isLogin is derived only from whether uid is empty, so code that later
 * changes uid has to keep isLogin in step itself.
 */
package com.syvovia.myweb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvovia.myweb.model.UserInfo;
import com.syvovia.myweb.util.SPUtils;

/**
 * 进程内的会话状态：登录用户、登录后要打开的页面、服务器下发的开关。
 */
public class AppApplication extends Application {

	/** 登录用户id，未登录为空串 */
	public static String uid = "";
	/** 登录时服务器返回的safe，CommonUtil.getCode(safe)作为请求的code */
	public static String safe = "";
	public static boolean isLogin;
	public static UserInfo userInfo;
	/** 未登录时暂存的目标页面，登录成功后由CommonUtil.gotoAction打开 */
	public static Intent intent;
	/** 淘宝授权状态：null未检查，"1"需要授权，"0"已授权 */
	public static String authenflag;
	public static String s8flag = "0";
	/** 我的页面需要刷新 */
	public static boolean reload;
	public static boolean clickMyItem;
	public static boolean clickBottomBar;
	/** 页面要求不拦截淘宝/京东商品链接 */
	public static boolean notbcopen;
	public static boolean notkplopen;

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 恢复上次保存的登录（CommonUtil.saveUserInfo写入）
		uid = (String) SPUtils.get(this, "uid", "");
		safe = (String) SPUtils.get(this, "safe", "");
		// A restored empty uid leaves the user logged out; any non-empty stored uid counts as
		// logged in, with no server check here.
		isLogin = !TextUtils.isEmpty(uid);
	}

	/** 应用级Context，给没有Context参数的工具方法用 */
	public static Context getContext() {
		return appContext;
	}
}
