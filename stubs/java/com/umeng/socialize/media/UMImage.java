// Stand-in for UMeng's old social SDK UMImage: the picture of a share, kept as the URL or file path it was given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String source;

	public UMImage(Context context, String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
