/*
 * Checks SearchOrderActivity2 looking up one of the logged-in user's orders by number. A match
 * makes the fl_total row visible with its number, state and action text, and tapping it starts
 * MyOrderDetailActivity2 with the order's id. An empty field is refused with a toast at once. A
 * number the user has no order for ends in a toast with the row left hidden.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.activity.order.SearchOrderActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchOrderActivity2Test {

    /** An order number finds the user's order, shown with its state; a tap opens its detail. */
    @Test
    public void orderFoundByNumber() {
        String uid = Harness.loggedIn("order_search", "secret1");
        SearchOrderActivity2 a = Harness.launch(SearchOrderActivity2.class);
        ((EditText) a.findViewById(R.id.search)).setText("2025060819935502");
        a.findViewById(R.id.searchBtn).performClick();
        // The result row stays hidden until an answer arrives, so its visibility marks the end of
        // the search.
        Harness.until(() -> a.findViewById(R.id.fl_total).getVisibility() == View.VISIBLE);
        assertEquals("订单号：2025060819935502", ((TextView) a.findViewById(R.id.orderno)).getText().toString());
        assertEquals("已取消", ((TextView) a.findViewById(R.id.status)).getText().toString());
        // The cancelled order offers the request action, the same one RequireReviewActivityTest
        // drives for this order number.
        assertEquals("申请复查", ((TextView) a.findViewById(R.id.usecoupon)).getText().toString());
        a.findViewById(R.id.fl_total).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the order's id, not the number that was searched.
        assertEquals(MyOrderListActivityTest.order(uid, "2025060819935502").id, detail.getStringExtra("orderid"));
    }

    /** An empty number is refused before any call; a number of no order of the user finds nothing. */
    @Test
    public void emptyOrUnknownNumber() {
        Harness.loggedIn("order_search_empty", "secret1");
        SearchOrderActivity2 a = Harness.launch(SearchOrderActivity2.class);
        // No wait is needed here: the empty check runs before any call, so the toast is already
        // there.
        a.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.search)).setText("2025060819935503");
        a.findViewById(R.id.searchBtn).performClick();
        // A miss comes back asynchronously, so the test waits for the toast instead of reading it
        // at once.
        Harness.until(() -> "没有该订单~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.fl_total).getVisibility());
    }
}
