/*
 * Adds the promotion pid and unionid to a Taobao link as query parameters, then opens it with an
 * ACTION_VIEW intent. When the Taobao app is installed, the link is rewritten to the taobao scheme
 * and pinned to that package; otherwise it opens as a plain web link. Both public entry points
 * lead into openTaobao.
 */
package com.syvovia.myweb.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 把淘宝商品或链接交给淘宝客户端打开（ACTION_VIEW，带上推广位 pid 和 unionid）；
 * 没装淘宝时交给系统浏览器。不会回到 WebViewActivity（它自己会为商品链接调用这里）。
 */
public class BcUtil2 {

	private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

	private BcUtil2() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 打开淘宝商品详情
	 * @param unionid 服务器给的 unionid
	 * @param pid 推广位
	 * @param itemid 淘宝商品id
	 */
	public static void showDetailOpenTaobao(Context context, String unionid, String pid, String itemid) {
		openTaobao(context, "https://item.taobao.com/item.htm?id=" + itemid, pid, unionid);
	}

	/**
	 * 打开淘宝链接（如领券页）
	 */
	public static void showUrlOpenTaobao(Context context, String url, String pid, String unionid) {
		openTaobao(context, url, pid, unionid);
	}

	private static void openTaobao(Context context, String url, String pid, String unionid) {
		// Only http or https addresses go on; null or any other scheme shows an error toast.
		if (url == null || !url.startsWith("http")) {
			T.showShort(context, "数据异常，请联系在线客服！");
			return;
		}
		String link = url + (url.contains("?") ? "&" : "?") + "pid=" + encode(pid) + "&unionid=" + encode(unionid);
		Intent intent;
		if (CommonUtil.checkApkExist(context, TAOBAO_PACKAGE)) {
			// 淘宝客户端注册了 taobao:// 协议
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.replaceFirst("^https?://", "taobao://")));
			intent.setPackage(TAOBAO_PACKAGE);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "请先安装淘宝客户端");
		}
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty parameter rather than the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
