package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.CouponWebViewActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;
import com.syvovia.myweb.activity.order.MyOrderListActivity;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivity2Test {

    /** Valid coupons on top, ended ones 10 a page; a coupon's detail copies its code, shows its password, and "use" opens its store page. */
    @Test
    public void myCouponsPageAndDetailUse() {
        String uid = Harness.loggedIn("coupons_user", "secret1");
        for (int i = 0; i < 11; i++) {
            Harness.BACKEND.orders.claim(uid, "306", 40);
        }
        String code = Harness.BACKEND.orders.claim(uid, "304", 0);
        MyCouponActivity2 a = Harness.launch(MyCouponActivity2.class);
        ListView ended = a.findViewById(R.id.overdueListView);
        Harness.until(() -> count(ended) == 10);
        footer(ended).performClick();
        Harness.until(() -> count(ended) == 11);
        footer(ended).performClick();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        Dialog detail = openDetail(a);
        assertEquals(code, ((TextView) detail.findViewById(R.id.couponNO)).getText().toString());
        String pwd = ((TextView) detail.findViewById(R.id.cpwd)).getText().toString().substring(3);
        detail.findViewById(R.id.copyNo).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(code, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        detail.findViewById(R.id.toUse).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ConstanValue.URL + "mweb/html/store/1002.html?uid={uid}", web.getStringExtra("url"));
        assertEquals(code, web.getStringExtra("couponNo"));
        assertEquals(6, pwd.length());
        assertEquals(pwd, web.getStringExtra("couponPwd"));
    }

    /** A site coupon is used on an order: "use" opens the order list, the order button the app's home. */
    @Test
    public void siteCouponGoesToOrdersOrHome() {
        String uid = Harness.loggedIn("coupons_site", "secret1");
        Harness.BACKEND.orders.claim(uid, "313", 0);
        MyCouponActivity2 a = Harness.launch(MyCouponActivity2.class);
        Dialog detail = openDetail(a);
        detail.findViewById(R.id.toUse).performClick();
        assertEquals(MyOrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.toOrder).performClick();
        assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the first valid coupon and returns its detail dialog once shown. */
    static Dialog openDetail(MyCouponActivity2 a) {
        Harness.until(() -> a.findViewById(R.id.noOverdueListView) != null && ((ListView) a.findViewById(R.id.noOverdueListView)).getChildCount() > 0);
        ListView valid = a.findViewById(R.id.noOverdueListView);
        valid.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The rows of a list with header and footer rows (XListView style), not counting those. */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list's "查看更多" footer, as the user taps it at the end of the list. */
    static View footer(ListView list) {
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return MyOrderListActivityTest.find(row, TextView.class, "查看更多");
    }
}
