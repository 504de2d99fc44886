// Stand-in for UMeng's old social SDK WXCallbackActivity: the screen WeChat answers a share or sign-in through.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** With no WeChat behind it there is no answer to hand on, so it closes at once. */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
