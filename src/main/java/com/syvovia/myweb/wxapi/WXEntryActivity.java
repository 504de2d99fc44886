/*
 * Inherits all behaviour from the Umeng WeChat callback activity, adding nothing.
 */
package com.syvovia.myweb.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
