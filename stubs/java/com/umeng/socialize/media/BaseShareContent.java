// Stand-in for UMeng's old social SDK BaseShareContent: what one platform's share sends; it only holds what it is given.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage image;

	/** The platform this content is shared to. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getShareMedia() {
		return image;
	}
}
