/*
 * Shows a new-version dialog built from the description and installer file name given to the
 * constructor. Choosing to update hands the download address to whichever app handles ACTION_VIEW,
 * so nothing is downloaded inside this app. Postponing stores the current time in preferences
 * under "lastClickNoUpdateMills".
 */
package com.syvovia.myweb.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.util.T;

/**
 * 版本更新提示：显示新版本说明，确定后下载安装包（交给系统浏览器/下载器），
 * "以后再说"记下时间，首页 24 小时内不再提示。
 */
public class MyUpdateManager {

	private Context mContext;
	/** 新版本说明 */
	private String description;
	/** 安装包文件名（相对 ConstanValue.URL），或完整地址 */
	private String filename;

	public MyUpdateManager(Context context, String description, String filename) {
		this.mContext = context;
		this.description = description;
		this.filename = filename;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		// A null description is shown as an empty message.
		builder.setMessage(description == null ? "" : description);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SPUtils.put(mContext, "lastClickNoUpdateMills", System.currentTimeMillis());
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void downloadApk() {
		if (filename == null || filename.length() == 0) {
			T.showShort(mContext, "下载地址有误");
			return;
		}
		// getPostUrl keeps a full http(s) address unchanged and otherwise puts ConstanValue.URL in
		// front, so filename may be either form.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.getPostUrl(filename)));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "没有可以下载的应用");
		}
	}
}
