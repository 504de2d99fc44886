/*
 * Shows a coupon page in a WebView, with buttons that copy the coupon number and password from the
 * launching intent to the clipboard. initView reads the extras, wires the copy buttons and
 * schedules the bottom bar to fade in 2.5 seconds later. initData configures the WebView and loads
 * the url. The custom WebView's show and hide callbacks run showAni and hideAni, which slide the
 * title and bottom bars out or back and re-lay the WebView against the bar's new position. Both
 * back paths step back through the page history before leaving, and links with schemes other than
 * http and https are handed to other apps.
 */
package com.syvovia.myweb.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.util.ScreenUtils;
import com.syvovia.myweb.util.T;
import com.syvovia.myweb.view.CustomHideShowWebview;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 优惠券网页，可复制券号和密码
 */
public class CouponWebViewActivity extends BaseActivity {
    private CustomHideShowWebview webView;
    private ProgressBar progressBar;
    private TextView title;
    private View ll_title, rl_bottom;
    private TextView copyNo, copyPwd;
    /**
     * Copied verbatim to the clipboard by the number button.
     */
    private String couponNo;
    /**
     * Copied verbatim by the password button. An empty value hides that button.
     */
    private String couponPwd;
    private ProgressBar progressbar_loading;
    private String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coupon_web);
        Intent intent = getIntent();
        couponNo = intent.getStringExtra("couponNo");
        couponPwd = intent.getStringExtra("couponPwd");
        url = intent.getStringExtra("url");
        // The page that is loaded is the result of replaceUidInUrl, not the raw extra.
        url = CommonUtil.replaceUidInUrl(url);
        copyNo = (TextView) findViewById(R.id.copyNo);
        copyPwd = (TextView) findViewById(R.id.copyPwd);
        webView = (CustomHideShowWebview) findViewById(R.id.webview);
        ll_title = findViewById(R.id.ll_title);
        rl_bottom = findViewById(R.id.rl_bottom);
        title = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        progressbar_loading = (ProgressBar) findViewById(R.id.progressbar_loading);
        // A single rounded drawable with 4 dp corners is used as the background for both copy
        // buttons.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#EB5405"));
        drawable.setCornerRadius(CommonUtil.dip2px(this, 4));
        copyNo.setBackgroundDrawable(drawable);
        copyPwd.setBackgroundDrawable(drawable);
        // With an empty password, only the number button remains.
        if (couponPwd.equals("")) {
            copyPwd.setVisibility(View.GONE);
        }

        // The bottom bar appears 2500 ms after initView and fades from transparent to opaque over
        // 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_bottom.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(rl_bottom, "alpha", 0f, 1f).setDuration(1500).start();
            }
        }, 2500);
        copyNo.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The android.content ClipboardManager's deprecated setText places plain text on
                // the clipboard, replacing what was there.
                clipboardManager.setText(couponNo);
                T.showShort(context, "券号复制成功");
            }
        });
        copyPwd.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(couponPwd);
                T.showShort(context, "密码复制成功");
            }
        });
    }

    @Override
    protected void initData() {
        CommonUtil.initWebView(webView);
        webView.setOnCustomScroolChangeListener(new CustomHideShowWebview.ScrollInterface() {
            @Override
            public void show() {
                showAni();
            }

            @Override
            public void hide() {
                hideAni();
            }
        });
        webView.setWebViewClient(new ShopWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100, but setProgress still runs. onPageStarted makes the
                // bar visible again for the next page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                title.setText(titleStr);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and finishes only when there is nothing to go
        // back to. showAni restores the bars before each step back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                showAni();
                webView.goBack();
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same back logic as onKeyDown, so both back paths behave alike.
     */
    public void webviewGoback(View view) {
        if (webView.canGoBack()) {
            showAni();
            webView.goBack();
        } else
            finish();
    }

    /**
     * Slides the title, the bottom bar and the WebView back to translationY 0 over 500 ms. When
     * the bar's animation ends, the WebView's bottom edge is set to the bar's top on screen minus
     * the status bar height. Example: a bar top at 1800 px and a 60 px status bar give a bottom of
     * 1740.
     */
    private void showAni() {
        ObjectAnimator.ofFloat(ll_title, "translationY", 0f).setDuration(500).start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_bottom, "translationY", 0f);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        rl_bottom.getLocationOnScreen(location);
                        // layout() sets the bounds directly without a layout pass, so a later
                        // layout request can replace them.
                        webView.layout(0, webView.getTop(),
                                webView.getWidth(), location[1] - ScreenUtils.getStatusBarHeight(context));
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.setDuration(500).start();
        ObjectAnimator.ofFloat(webView, "translationY", 0f).setDuration(500).start();
    }

    /**
     * Mirror of showAni. It moves the title up by its own height and the bottom bar down by its
     * own height, and shifts the WebView up by the title height. When the bar's animation ends,
     * the WebView's bottom is extended to the bar's new top plus the status bar height.
     */
    private void hideAni() {
        ObjectAnimator.ofFloat(ll_title, "translationY", -ll_title.getHeight()).setDuration(500).start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_bottom, "translationY", rl_bottom.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        rl_bottom.getLocationOnScreen(location);
                        webView.layout(0, webView.getTop(),
                                webView.getWidth(), location[1] + ScreenUtils.getStatusBarHeight(context));
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animator.setDuration(500).start();
        ObjectAnimator.ofFloat(webView, "translationY", -ll_title.getHeight()).setDuration(500).start();
    }

    /**
     * Reloads only when online. When offline, the page is left as it is.
     */
    public void refresh(View view) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            T.showShortNetError(context);
            return;
        }
        webView.reload();
    }

    /**
     * Decides which links stay in the WebView. http and https links load in place, and any other
     * link opens through an ACTION_VIEW intent.
     */
    class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("scheme=mqqwpa")) {
                url = "mqqwpa" + url.substring(url.indexOf("://"), url.indexOf(";"));
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // QQ is not installed; stay on the current page.
                }
                // Returning true stops the WebView from loading the link itself, whether or not an
                // app opened it.
                return true;
            } else if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; stay on the current page.
                }
                return true;
            }
            // false lets the WebView load http and https links itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            T.showShortNetError(context);
            // Hides the center spinner on a load error. The top progress bar is left to
            // onProgressChanged.
            progressbar_loading.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows both indicators. The center spinner hides itself after 5
            // seconds even if the page hasn't finished, or earlier in onPageFinished or
            // onReceivedError.
            progressBar.setVisibility(View.VISIBLE);
            progressbar_loading.setVisibility(View.VISIBLE);
            progressbar_loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.hideView(progressbar_loading);
                }
            }, 5000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CommonUtil.hideView(progressbar_loading);
        }

    }
}
