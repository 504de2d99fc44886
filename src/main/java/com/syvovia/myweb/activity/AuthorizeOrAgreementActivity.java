/*
 * Shows the user agreement page in a WebView; BaseActivity calls initView first to set the title
 * and find the view, then initData to set up and load it.
 */
package com.syvovia.myweb.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.tool.ConstanValue;
import com.syvovia.myweb.util.CommonUtil;

/**
 * 用户注册协议页面
 */
public class AuthorizeOrAgreementActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_authorize_agreement);
		((TextView) findViewById(R.id.title)).setText("用户协议");
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initData() {
		CommonUtil.initWebView(webView);
		// Links inside the agreement open in the same view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ConstanValue.URL + "mweb/html/agreement.html");
	}

}
