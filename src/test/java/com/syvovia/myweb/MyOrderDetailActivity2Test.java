/*
 * Opens the order-detail screen for an order the test backend holds, passing its internal id as
 * the orderid extra. The first test checks the loaded detail, the clipboard copy and the web
 * dialog of rebate rules. The second applies a held site coupon through the dialog behind the
 * bottom button. The third removes the active network before launch and expects the error view.
 * The detail loads asynchronously, so tests wait on the order number or the button text before
 * asserting.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivity2Test {

    /** An order's detail with its products and used coupon; its number is copied; the store's rebate rules open. */
    @Test
    public void detailCopiesNumberAndShowsRebateRules() {
        String uid = Harness.loggedIn("order_detail", "secret1");
        // launch turns the order number into the backend's id; the screen itself receives only
        // that id.
        MyOrderDetailActivity2 a = launch(uid, "2025062210938854");
        TextView orderno = a.findViewById(R.id.orderno);
        // contains rather than equals, since the view may show a label around the number.
        Harness.until(() -> orderno.getText().toString().contains("2025062210938854"));
        // The adapter count is the number of products in this order, three for this fixture.
        assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("已  使  用：5元本站券", ((TextView) a.findViewById(R.id.hasUsed)).getText().toString());
        a.findViewById(R.id.copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2025062210938854", cm.getText().toString());
        a.findViewById(R.id.question).performClick();
        WebView rules = ShadowDialog.getLatestDialog().findViewById(R.id.debateDetailWebView);
        // getLastLoadedUrl records the URL the dialog's WebView was asked to load, so the check
        // needs no network.
        assertEquals(ConstanValue.URL + "viewStoreDetailNew.do?id=1000", shadowOf(rules).getLastLoadedUrl());
    }

    /** On the order detail: an empty coupon number is refused; a held site coupon is applied and the detail reloads with it. */
    @Test
    public void voucherNumberRequiredThenApplied() {
        String uid = Harness.loggedIn("order_detail_coupon", "secret1");
        // The returned code is what gets typed into the coupon dialog below.
        String code = Harness.BACKEND.orders.claim(uid, "313", 0);
        MyOrderDetailActivity2 a = launch(uid, "8823410657");
        TextView bottom = a.findViewById(R.id.bottomBtn);
        // Waiting on this label makes sure the detail has loaded before the tap.
        Harness.until(() -> "使用比购券".equals(bottom.getText().toString()));
        bottom.performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        View confirm = MyOrderListActivityTest.find(dialog, TextView.class, "确定");
        confirm.performClick();
        // The same dialog stays usable afterwards, so the code is typed into its EditText and
        // confirm is tapped again.
        assertEquals("请输入券号", ShadowToast.getTextOfLatestToast());
        ((EditText) MyOrderListActivityTest.find(dialog, EditText.class, null)).setText(code);
        confirm.performClick();
        // Applying reloads the detail; waiting for hasUsed to become visible keeps the assertions
        // after that reload.
        Harness.until(() -> a.findViewById(R.id.hasUsed).getVisibility() == View.VISIBLE);
        assertEquals("已  使  用：5元本站券", ((TextView) a.findViewById(R.id.hasUsed)).getText().toString());
        // With a coupon used, the bottom bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** Opened without network, the detail shows its error view. */
    @Test
    public void offlineOpenShowsTheErrorView() {
        String uid = Harness.loggedIn("order_detail_offline", "secret1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info before launch makes the app see itself offline from
        // startup.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyOrderDetailActivity2 a = launch(uid, "2025062210938854");
        // Checked right after launch with no wait, so the error view is already shown during
        // startup.
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorview).getVisibility());
    }

    /**
     * Builds the same intent an order row builds, carrying only the orderid extra.
     */
    static MyOrderDetailActivity2 launch(String uid, String orderno) {
        // as the order row (MyOrderListAdapter) builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity2.class)
                .putExtra("orderid", MyOrderListActivityTest.order(uid, orderno).id);
        return Harness.launch(MyOrderDetailActivity2.class, intent);
    }
}
