// Stand-in for UMeng's old social SDK UMQQSsoHandler: the QQ sign-on handler; it only holds the app id and key it is given.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

	private final Activity activity;
	private final String appId;
	private final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QQ);
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
	}
}
