// Stand-in for UMeng's old social SDK UMSocialService. Sharing and sign-in are other apps' services and are not rebuilt.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.OauthHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A share completes at once with status 200 and is kept in lastShare; sign-in completes at once with a local test identity. */
public class UMSocialService {

	public static final int STATUS_OK = 200;
	public static final int STATUS_NO_CONTENT = 40000;
	public static final int STATUS_NOT_AUTHORIZED = 40001;

	/** The last share that went out. */
	public static SocializeEntity lastShare;

	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Sets what a share to the content's platform sends. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = contents.get(platform);
		SocializeEntity entity = new SocializeEntity(descriptor, platform, content);
		if (content == null) {
			listener.onComplete(platform, STATUS_NO_CONTENT, entity);
			return;
		}
		lastShare = entity;
		listener.onComplete(platform, STATUS_OK, entity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", testUid(platform));
		if (isWeixin(platform)) {
			value.putString("openid", testUid(platform));
			value.putString("unionid", "union_" + testUid(platform));
		}
		OauthHelper.setAuthenticated(platform);
		listener.onComplete(value, platform);
	}

	/** The signed-in user's profile; a platform not yet authorised answers STATUS_NOT_AUTHORIZED with no data. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		if (!OauthHelper.isAuthenticated(context, platform)) {
			listener.onComplete(STATUS_NOT_AUTHORIZED, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		String name = "测试用户_" + platform.name().toLowerCase(Locale.ROOT);
		if (isWeixin(platform)) {
			info.put("openid", testUid(platform));
			info.put("unionid", "union_" + testUid(platform));
			info.put("nickname", name);
		} else {
			info.put("uid", testUid(platform));
			info.put("screen_name", name);
		}
		listener.onComplete(STATUS_OK, info);
	}

	private static boolean isWeixin(SHARE_MEDIA platform) {
		return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
	}

	private static String testUid(SHARE_MEDIA platform) {
		return "test_" + platform.name().toLowerCase(Locale.ROOT) + "_10001";
	}
}
