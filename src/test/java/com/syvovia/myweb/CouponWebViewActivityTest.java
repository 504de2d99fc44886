/*
 * Robolectric test of the store web page opened for a claimed coupon. It checks that the logged-in
 * uid is filled into the URL and that the two buttons copy the coupon's number and password.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.syvovia.myweb.activity.CouponWebViewActivity;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponWebViewActivityTest {

    /** The store page opens for the user under a bar that copies the coupon's number and password. */
    @Test
    public void storePageWithCouponBarCopies() {
        String uid = Harness.loggedIn("couponweb_user", "secret1");
        // as the claimed coupon's dialog (DrawCouponDialog) builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponWebViewActivity.class)
                .putExtra("url", ConstanValue.URL + "mweb/html/store/1003.html?uid={uid}")
                .putExtra("couponNo", "C305123456").putExtra("couponPwd", "246810");
        // The "{uid}" placeholder in the url extra must be replaced by the logged-in uid, which
        // the test checks against the WebView's last loaded URL.
        CouponWebViewActivity a = Harness.launch(CouponWebViewActivity.class, intent);
        assertEquals(ConstanValue.URL + "mweb/html/store/1003.html?uid=" + uid, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // The clipboard is read after each tap. The password copy replaces the number, so each
        // check sees only the latest copy.
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.findViewById(R.id.copyNo).performClick();
        assertEquals("券号复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("C305123456", cm.getText().toString());
        a.findViewById(R.id.copyPwd).performClick();
        assertEquals("密码复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("246810", cm.getText().toString());
    }
}
