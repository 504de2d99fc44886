// Stand-in for Alibaba auth's CallbackContext: receives the activity result of the Taobao login screen.
package com.ali.auth.third.ui.context;

import android.content.Intent;

/** The stand-in login never leaves the app, so the result is only kept. */
public class CallbackContext {

	private static int lastRequestCode;
	private static int lastResultCode;
	private static Intent lastData;

	public static synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
		lastData = data;
	}
}
