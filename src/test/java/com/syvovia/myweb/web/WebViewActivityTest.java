package com.syvovia.myweb.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url, String activityid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("activityid", activityid);
        return Harness.launch(WebViewActivity.class, intent);
    }

    /** A tracked link first gets the union id (&sc=bc), then loads; a Taobao item in it opens Taobao with that id. */
    @Test
    public void trackedLinkHandsItemsToTaobaoWithUnionId() {
        String uid = Harness.loggedIn("web_user", "secret1");
        WebViewActivity a = open(ConstanValue.URL + "tracert.do?pid=500001&uid={uid}", null);
        WebView web = a.findViewById(R.id.webview);
        Harness.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(ConstanValue.URL + "tracert.do?pid=500001&uid=" + uid, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.m.taobao.com/awp/core/detail.htm?id=580000123"));
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .matches("https://item\\.taobao\\.com/item\\.htm\\?id=580000123&pid=mm_local_pid&unionid=\\d+"));
    }

    /** A JD item goes out as the server's tracked JD link (in the page without the JD app); other schemes go to their app. */
    @Test
    public void jdItemsAndOtherSchemesLeaveThePage() {
        Harness.loggedIn("web_jd", "secret1");
        WebViewActivity a = open(ConstanValue.URL + "mweb/html/hd/jd.html", null);
        WebView web = a.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://item.m.jd.com/product/100012.html"));
        Harness.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("https://union-click.jd.com/"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&" + ConstanValue.DIY));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://dl/business", app.getDataString());
    }

    /** An activity page's share comes from getActivtyInfo.do and, when its flag says so, asks for login first. */
    @Test
    public void activityShareAsksLoginFirst() {
        WebViewActivity a = open(ConstanValue.URL + "mweb/html/hd/301.html", "301");
        ShadowActivity shadow = shadowOf(a);
        // The first tap fetches the share; the user taps again until the panel comes.
        Harness.until(() -> {
            a.findViewById(R.id.webshare).performClick();
            return shadow.peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(73, login.requestCode);
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        assertEquals(6, grid.getAdapter().getCount());
    }
}
