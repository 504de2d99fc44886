/*
 * Store rebate screen. initView fills the header (store name, rebate title, tip and logo) from
 * intent extras and keeps the url extra. initData then sets up the WebView and loads that url. The
 * WebViewClient keeps http and https pages inside the view and hands other schemes to an installed
 * app, and a WebChromeClient drives the progress bar. Back steps through the page history before
 * closing.
 */
package com.syvovia.myweb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.T;

/**
 * 商城返利页面：顶部显示商城名、返利比例和下单提示，下面用网页打开商城的跟踪链接
 */
public class StoreWebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private TextView siteName;
	private TextView rebateTitle;
	private TextView tip;
	private ImageView logo;
	private String url;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_store_web);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
		siteName = (TextView) findViewById(R.id.siteName);
		rebateTitle = (TextView) findViewById(R.id.rebateTitle);
		tip = (TextView) findViewById(R.id.tip);
		logo = (ImageView) findViewById(R.id.logo);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		siteName.setText(intent.getStringExtra("siteName"));
		rebateTitle.setText(intent.getStringExtra("rebateTitle"));
		tip.setText(intent.getStringExtra("tip"));
		ImageUtil.myDefaultImageLoader(intent.getStringExtra("biglogname"), logo);
	}

	@Override
	protected void initData() {
		CommonUtil.initWebView(webView);
		webView.setWebViewClient(new StoreWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 but still takes the value; onPageStarted shows it again for
				// the next page.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				progressBar.setProgress(newProgress);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the store's page history first and closes the screen only on its first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class StoreWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Store pages stay in the web view; other schemes are handed to the app that owns them.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// Returning false lets the WebView load the page itself.
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// With no matching app the link is dropped; returning true still stops the WebView
			// from trying a scheme it cannot load.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows a network error toast and hides the bar so it does not stay up on a failed
			// page.
			T.showShortNetError(context);
			progressBar.setVisibility(View.GONE);
		}
	}
}
