/*
 * Gathers the app's shared helpers: server URLs built on ConstanValue.URL, the login session kept
 * in AppApplication statics and preferences, Volley requests that resolve promotion links before
 * handing them to the Taobao or JD apps, device and package lookups, and small UI, date and string
 * checks. Login is a three-step flow. isNoLogin clears AppApplication.intent and opens
 * LoginActivity, the caller stores its target intent, and after login gotoAction starts that
 * intent once. Most network helpers report failures through toasts; bindEquipment only logs them.
 */
package com.syvovia.myweb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.model.UseCouponResponse;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.view.UseBgCouponDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 公共方法：拼接口地址、登录状态、屏幕换算、京东/淘宝跳转、设备信息、校验等
 */
public class CommonUtil {

	private static final String JD_PACKAGE = "com.jingdong.app.mall";
	/** 服务器和本地比较的时间格式 */
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private CommonUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	// ---------------------------------------------------------------- 接口地址

	/**
	 * GET 地址：name 是 "x.do" 时拼在 ConstanValue.URL 后，是 http(s) 开头的完整地址时原样使用；
	 * params 逐个 URL 编码后作为查询串，例如 getGetUrl("a.do", {page=1}) 得到 URL + "a.do?page=1"
	 */
	public static String getGetUrl(String name, Map<String, ?> params) {
		// getPostUrl decides whether name is relative to the server root or already a full
		// address.
		StringBuilder sb = new StringBuilder(getPostUrl(name));
		if (params != null && !params.isEmpty()) {
			// If the base already has a query, for example a full address passed in with "?a=1",
			// new parameters continue with "&".
			boolean first = !sb.toString().contains("?");
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				sb.append(first ? "?" : "&");
				first = false;
				// Keys are appended as they are and only values are encoded, with null turned into
				// an empty value. For example, {q="a b"} yields "q=a+b", because URLEncoder
				// encodes a space as "+".
				sb.append(entry.getKey()).append("=").append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
			}
		}
		return sb.toString();
	}

	/**
	 * POST 地址：同 getGetUrl 的地址部分，参数放在请求体里
	 */
	public static String getPostUrl(String name) {
		// name must not be null; calling startsWith on null throws NullPointerException.
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return ConstanValue.URL + name;
	}

	/**
	 * 淘宝联想词等外部地址：参数由调用方自己编码，这里原样拼接
	 */
	public static String getTaobaoGetUrl(String url, Map<String, ?> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			boolean first = !url.contains("?");
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Values are not encoded, and a null value is appended as the text "null".
				sb.append(first ? "?" : "&").append(entry.getKey()).append("=").append(entry.getValue());
				first = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 每个 POST 请求都带的公共参数
	 */
	public static Map<String, String> commonMapParams(Context context) {
		// Builds a fresh map on each call, so callers may add their own keys to it. The first call
		// on a device without ANDROID_ID may write a generated id to preferences through
		// getDeviceId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", ConstanValue.CHANNEL);
		params.put("opsys", "apk");
		params.put("versioncode", String.valueOf(getVersionCode(context)));
		params.put("equipno", getDeviceId(context));
		return params;
	}

	/**
	 * 请求校验码：safe 的 MD5（大写十六进制）
	 */
	public static String getCode(String safe) {
		// Requests in this class send this as "code" next to the uid, derived from
		// AppApplication.safe.
		return md5(safe).toUpperCase(Locale.US);
	}

	/**
	 * MD5，小写十六进制；null 按空串算
	 */
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest((string == null ? "" : string).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// "b & 0xff" turns the signed byte into 0 to 255, so a negative byte such as -1
				// prints as the two digits "ff" instead of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must exist on every Java platform, so these branches only turn checked
			// exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把服务器链接里的 {uid} 换成当前用户id（未登录为空）
	 */
	public static String replaceUidInUrl(String url) {
		if (url == null) {
			return null;
		}
		// Every occurrence of "{uid}" is replaced, and a null uid leaves an empty segment.
		return url.replace("{uid}", AppApplication.uid == null ? "" : AppApplication.uid);
	}

	/**
	 * 取链接里查询参数的值（不解码），没有时返回 null。例如 ("a.html?x=1&y=2", "y") 得到 "2"
	 */
	public static String getUrlSearch(String url, String name) {
		if (url == null || name == null) {
			return null;
		}
		// Only the first "?" starts the query.
		int start = url.indexOf('?');
		if (start == -1) {
			return null;
		}
		String query = url.substring(start + 1);
		// The fragment is cut off before the pairs are split, so ("p?a=1#b=2", "b") returns null.
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq == -1 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				// The first pair with a matching key wins. A key with no "=" returns "" rather
				// than null, so "present but empty" can be told apart from "absent".
				return eq == -1 ? "" : pair.substring(eq + 1);
			}
		}
		return null;
	}

	/**
	 * 淘宝/天猫商品页链接里的商品id（参数 id）
	 */
	public static String getTaobaoItemidFromurl(String url) {
		return getUrlSearch(url, "id");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw value is used unchanged.
			return value;
		}
	}

	private static String appendParam(String url, String param) {
		// For example, appendParam("x.html", "sc=kpl") gives "x.html?sc=kpl", while "x.html?a=1"
		// gives "x.html?a=1&sc=kpl".
		return url + (url.contains("?") ? "&" : "?") + param;
	}

	// ---------------------------------------------------------------- 登录

	/**
	 * 未登录时打开登录页并返回 true。调用方随后把要去的页面放进 AppApplication.intent，登录成功后由 gotoAction 打开。
	 */
	public static boolean isNoLogin(Context context) {
		// Both the flag and a non-empty uid are required, so a login flag left true with an empty
		// uid still counts as logged out.
		if (AppApplication.isLogin && !TextUtils.isEmpty(AppApplication.uid)) {
			return false;
		}
		// 清掉以前没用上的目标页面，免得登录后打开旧的
		AppApplication.intent = null;
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 登录成功后打开登录前要去的页面（AppApplication.intent），然后清空它
	 */
	public static void gotoAction(Context context) {
		Intent intent = AppApplication.intent;
		// The intent is cleared before it is started, so the target opens at most once even if
		// startActivity throws.
		AppApplication.intent = null;
		if (intent != null) {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * 保存登录信息：内存里的会话和偏好文件（AppApplication 启动时读回 uid、safe）。
	 * 密码只存 MD5（第三方登录时为空）。
	 */
	public static void saveUserInfo(Context context, String uid, String pwd, String safe) {
		AppApplication.uid = uid;
		AppApplication.safe = safe;
		AppApplication.isLogin = true;
		// 我的页面回到前台时重新加载用户信息
		AppApplication.reload = true;
		SPUtils.put(context, "uid", uid);
		SPUtils.put(context, "safe", safe);
		// The password is stored as uppercase MD5, the same form getCode produces. A null or empty
		// password is stored as "".
		SPUtils.put(context, "pwd", TextUtils.isEmpty(pwd) ? "" : md5(pwd).toUpperCase(Locale.US));
	}

	/**
	 * 退出登录：清空会话和保存的登录信息
	 */
	public static void clearUserInfo(Context context) {
		// uid and safe are set to "" rather than null. isNoLogin treats an empty uid as logged
		// out.
		AppApplication.uid = "";
		AppApplication.safe = "";
		AppApplication.isLogin = false;
		AppApplication.userInfo = null;
		AppApplication.intent = null;
		SPUtils.remove(context, "uid");
		SPUtils.remove(context, "safe");
		SPUtils.remove(context, "pwd");
	}

	/**
	 * 登录/注册后把本机设备号绑定到用户（bindEquipment.do），结果不影响界面
	 * @param isRegister 是否刚注册
	 */
	public static void bindEquipment(final Context context, RequestQueue queue, final String uid, final String code,
			final boolean isRegister) {
		StringRequest request = new StringRequest(Request.Method.POST, getPostUrl("bindEquipment.do"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.i("bindEquipment: " + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						L.e("bindEquipment: " + error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("code", code);
				params.put("isregister", isRegister ? "1" : "0");
				params.putAll(commonMapParams(context));
				return params;
			}
		};
		// No result comes back to the caller; success and error are only logged.
		queue.add(request);
	}

	// ---------------------------------------------------------------- 淘宝、京东

	private static RequestQueue sharedQueue;

	/**
	 * 全应用共用的请求队列，建在 application context 上，不随界面停止
	 */
	public static synchronized RequestQueue getSharedQueue(Context context) {
		// Being synchronized means concurrent first calls still build only one queue. Using the
		// application context keeps the queue from holding on to an activity.
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sharedQueue;
	}

	/**
	 * 广告链接（淘宝推广短链）：先向服务器要当前用户的 unionid（getUnionid.do），再交给淘宝打开
	 */
	public static void getUnionid(RequestQueue queue, final Context context, String source) {
		// The "{uid}" placeholder is replaced before the request, so the same resolved link is
		// sent to the server and later opened in Taobao.
		final String url = replaceUidInUrl(source);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppApplication.uid);
		params.put("code", getCode(AppApplication.safe));
		params.put("url", url);
		queue.add(new StringRequest(getGetUrl("getUnionid.do", params), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Only an all-digit body is accepted as the unionid; any other reply stops here
				// with a retry toast.
				if (!isNumber(response)) {
					T.showShort(context, "数据访问异常，请点击重试");
					return;
				}
				BcUtil2.showUrlOpenTaobao(context, url, ConstanValue.PID, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		}));
	}

	/**
	 * 京东商品的站内跟踪链接：请求 链接+sc=kpl，服务器记下点击并返回京东落地页地址，再交给京东客户端打开
	 */
	public static void openJdWeb(RequestQueue queue, Context context, String link) {
		// This path replaces "{uid}" in the link, while openJdWebInWebview passes its url through
		// unchanged.
		requestJdUrl(queue, context, replaceUidInUrl(link));
	}

	/**
	 * 网页里 openbgwprodtype=jd 的链接：同 openJdWeb
	 */
	public static void openJdWebInWebview(RequestQueue queue, Context context, String url) {
		requestJdUrl(queue, context, url);
	}

	private static void requestJdUrl(RequestQueue queue, final Context context, String link) {
		if (link == null) {
			T.showShort(context, "数据异常，请联系在线客服！");
			return;
		}
		// The reply must trim to an http address, which is then opened through openJdApp.
		queue.add(new StringRequest(appendParam(link, "sc=kpl"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response == null || !response.trim().startsWith("http")) {
					T.showShort(context, "数据访问异常，请点击重试");
					return;
				}
				openJdApp(context, response.trim());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, "系统异常,请稍候再试!");
			}
		}));
	}

	/**
	 * 用京东客户端打开京东链接（没装时交给浏览器）
	 */
	public static void openJdApp(String url) {
		// Lets callers that have no Context open a JD link, using AppApplication's context.
		openJdApp(AppApplication.getContext(), url);
	}

	private static void openJdApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The intent is pinned to the JD package only when that app is installed; otherwise any
		// handler, such as a browser, may open it.
		if (checkApkExist(context, JD_PACKAGE)) {
			intent.setPackage(JD_PACKAGE);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "请先安装京东客户端");
		}
	}

	/**
	 * 网页里点了京东商品：向服务器换成带推广信息的链接（getJdUrl.do），装了京东就用京东打开，
	 * 否则在这个 WebView 里打开；链接带上 ConstanValue.DIY，不会再被拦截
	 */
	public static void getJdUrl(RequestQueue queue, final String url, String unionid, final WebView webView) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppApplication.uid);
		params.put("unionid", unionid == null ? "" : unionid);
		params.put("url", url);
		// Every outcome still opens something: on an error or a non-http reply, the original url
		// is used.
		queue.add(new StringRequest(getGetUrl("getJdUrl.do", params), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String jdUrl = response != null && response.trim().startsWith("http") ? response.trim() : url;
				openJdUrl(webView, jdUrl);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				openJdUrl(webView, url);
			}
		}));
	}

	private static void openJdUrl(WebView webView, String jdUrl) {
		Context context = webView.getContext();
		if (checkApkExist(context, JD_PACKAGE)) {
			openJdApp(context, jdUrl);
		} else {
			webView.loadUrl(appendParam(jdUrl, ConstanValue.DIY));
		}
	}

	/**
	 * 订单使用比购券（useCoupon.do）。成功时服务器返回更新后的订单，关闭输入框并回调 onRefresh
	 */
	public static void userCoupon(final UseBgCouponDialog.UseCouponSuccessInterface listener, final AlertDialog dialog,
			RequestQueue queue, final Context context, String couponNo, String orderId, final int position) {
		// Connectivity is checked first, so when offline no request is sent and the dialog stays
		// as it is.
		if (!isNetworkAvailable(context)) {
			T.showShortNetError(context);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", AppApplication.uid);
		params.put("code", getCode(AppApplication.safe));
		params.put("couponno", couponNo);
		params.put("orderid", orderId);
		queue.add(new StringRequest(getGetUrl("useCoupon.do", params), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UseCouponResponse useCouponResponse;
				// Gson throws an unchecked exception on malformed JSON and returns null for empty
				// input; both cases end as a server-error toast.
				try {
					useCouponResponse = GsonTools.changeGsonToBean(response, UseCouponResponse.class);
				} catch (RuntimeException e) {
					useCouponResponse = null;
				}
				if (useCouponResponse == null) {
					T.showShortServerError(context);
				} else if (useCouponResponse.order != null) {
					dialog.dismiss();
					T.showShort(context, TextUtils.isEmpty(useCouponResponse.message) ? "使用成功" : useCouponResponse.message);
					if (listener != null) {
						listener.onRefresh(position, useCouponResponse.order);
					}
				} else {
					T.showShort(context, TextUtils.isEmpty(useCouponResponse.message) ? "使用失败" : useCouponResponse.message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShortNetError(context);
			}
		}));
	}

	// ---------------------------------------------------------------- 设备、应用

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 设备号：ANDROID_ID，取不到时生成一个并保存，以后不变
	 */
	public static String getDeviceId(Context context) {
		// ANDROID_ID is preferred. Only when it is empty does the id come from the "equipno"
		// preference, which is created on first need.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = (String) SPUtils.get(context, "equipno", "");
		if (TextUtils.isEmpty(id)) {
			// A 36-character UUID loses its four dashes, leaving 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			SPUtils.put(context, "equipno", id);
		}
		return id;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 for versionCode and "" for versionName when the package cannot be looked up.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 是否安装了某个应用（遍历已安装应用）
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// Scans every installed package on each call. checkApkExist below asks for one package
		// directly and treats NameNotFoundException as "not installed".
		List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		if (infos != null) {
			for (PackageInfo info : infos) {
				if (info.packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否安装了某个应用（直接按包名查）
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 拍照，照片存到应用图片目录下的 fileName，结果回到 onActivityResult 请求码 1
	 */
	public static void getFromcamera(Activity activity, String fileName) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no EXTRA_OUTPUT is set, and the camera app then returns only a
		// small bitmap in the result intent.
		if (isExistSDCard()) {
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
			// The authority must match a FileProvider declared as the package name plus
			// ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
			// These grants let the camera app write to, and read, the content URI it is given.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 从相册选图，结果回到 onActivityResult 请求码 2
	 */
	public static void getFromgallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 2);
	}

	// ---------------------------------------------------------------- 界面

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which truncates to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 隐藏控件（GONE），null 时不做事
	 */
	public static void hideView(View view) {
		if (view != null && view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹窗：可获得焦点，点外面或返回键关闭
	 */
	public static void initPopwindow(PopupWindow popupWindow) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * WebView 通用设置：JavaScript（页面要调 window.android）、本地存储、自适应屏幕
	 */
	public static void initWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	public static void showInputMethod(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideInputMethod(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static boolean isInputMethodOpen(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive reports whether any view is active for the input method, not whether the
		// keyboard is actually visible.
		return imm.isActive();
	}

	/**
	 * 剪贴板里的文字，没有时返回 null
	 */
	public static String getClipboardContent(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || !cm.hasPrimaryClip()) {
			return null;
		}
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		// coerceToText also turns non-text clips, such as a URI, into text.
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}

	public static void clearClipboard(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("", ""));
		}
	}

	// ---------------------------------------------------------------- 日期、字符串

	/**
	 * 当前时间（yyyy/MM/dd HH:mm:ss），下拉刷新显示的更新时间
	 */
	public static String formatDate() {
		// A new SimpleDateFormat is made on each call rather than shared, since SimpleDateFormat
		// is not thread-safe.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 比较两个 yyyy/MM/dd HH:mm:ss 时间：date1 晚于 date2 返回 1，早于返回 -1，相同或无法解析返回 0
	 */
	public static int compareDate(String date1, String date2) {
		if (date1 == null || date2 == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		try {
			long t1 = format.parse(date1).getTime();
			long t2 = format.parse(date2).getTime();
			// Comparing the values directly, rather than subtracting and casting to int, avoids
			// overflow on large time gaps.
			return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * str 中 sub 每次出现的位置，例如 ("1元2元", "元") 得到 [1, 3]
	 */
	public static List<Integer> getCharacterPosition(String str, String sub) {
		List<Integer> positions = new ArrayList<Integer>();
		if (str == null || TextUtils.isEmpty(sub)) {
			return positions;
		}
		int index = str.indexOf(sub);
		while (index != -1) {
			positions.add(index);
			// The search resumes after the whole match, so overlapping matches are not counted:
			// ("aaa", "aa") gives [0].
			index = str.indexOf(sub, index + sub.length());
		}
		return positions;
	}

	/**
	 * 全是数字（如服务器返回的 unionid）
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits such as full-width ones, not only 0
			// to 9.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 能转成 long（如淘宝商品id）
	 */
	public static boolean isValidLong(String str) {
		if (str == null) {
			return false;
		}
		try {
			// A leading "+" or "-" is accepted, for example "-5" is valid; values outside the long
			// range fail.
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
