// Stand-in for UMeng's old social SDK SocializeEntity: the record of one share (which service, which platform, what went out).
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {

	public final String descriptor;
	public final SHARE_MEDIA platform;
	public final BaseShareContent content;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, BaseShareContent content) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.content = content;
	}
}
