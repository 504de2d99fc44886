// Stand-in for UMeng's old social SDK UMSsoHandler: a platform's single-sign-on handler; it only holds what it is given.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private static final int REQUEST_CODE_BASE = 5650;

	protected SHARE_MEDIA platform;
	private int lastResultCode;
	private Intent lastResult;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	/** The request code under which the platform's sign-in screen answers the activity. */
	public int getRequestCode() {
		return REQUEST_CODE_BASE + platform.ordinal();
	}

	/** Registers this handler with the app-wide configuration. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** Keeps the answer of the platform's sign-in screen. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		lastResultCode = resultCode;
		lastResult = data;
	}
}
