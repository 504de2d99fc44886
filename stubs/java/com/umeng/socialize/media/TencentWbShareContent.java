// Stand-in for UMeng's old social SDK TencentWbShareContent: the content of a share to TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.TENCENT;
	}
}
