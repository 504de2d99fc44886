// Stand-in for UMeng's old social SDK OauthHelper: remembers which platforms the user has authorised in this run.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class OauthHelper {

	private static final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return authorized.contains(platform);
	}

	public static synchronized void setAuthenticated(SHARE_MEDIA platform) {
		authorized.add(platform);
	}
}
