/*
 * Robolectric tests of the cash and points history screen, where "isCash" picks which balance it
 * shows. They cover paging, a system re-creation and opening an order from a rebate row. The
 * backend is seeded before the screen opens, so the first load sees the records.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.activity.order.MyOrderDetailActivity2;
import com.syvovia.myweb.activity.order.MyOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashAndJfbHistoryActivityTest {

    /** Points income newest first, ten a page; load more adds the last page and then stops. */
    @Test
    public void loadMoreStopsAtTheLastPage() {
        String uid = Harness.loggedIn("history", "pw123456");
        // The 12 credits give 1 to 12 points, so the total is 12×13/2 = 78. The newest credit,
        // "订单返利12", lists first.
        for (int i = 1; i <= 12; i++) {
            Harness.BACKEND.money.credit(uid, 0, i, 0, "订单返利" + i);
        }
        CashAndJfbHistoryActivity history = Cash.open(new Intent(RuntimeEnvironment.getApplication(),
                CashAndJfbHistoryActivity.class).putExtra("isCash", false));
        ListView list = history.findViewById(R.id.listView);
        // A count of 12 is the ten records of the first page plus two extra rows: position 0 comes
        // before the records and position 11 holds the more button. With the second page the count
        // becomes 14.
        Harness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("集分宝：78", ((TextView) history.findViewById(R.id.money)).getText().toString());
        assertEquals("订单返利12", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.topLeft)).getText().toString());
        // The more button is the first child of the last row.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0);
        more.performClick();
        Harness.until(() -> list.getAdapter().getCount() == 14);
        // A second tap finds no page left. It shows the "没有更多数据" toast and hides the button.
        more.performClick();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isShown());
    }

    /** Re-created by the system (a rotation), the screen lists the points income again. */
    @Test
    public void recreatedScreenListsItsRecordsAgain() {
        String uid = Harness.loggedIn("history_rotated", "pw123456");
        Harness.BACKEND.money.credit(uid, 0, 5, 0, "订单返利");
        // recreate runs the activity through destruction and creation as a configuration change
        // does. The list is then looked up again from screen.get(), the new instance.
        ActivityController<CashAndJfbHistoryActivity> screen = Robolectric.buildActivity(CashAndJfbHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashAndJfbHistoryActivity.class).putExtra("isCash", false)).setup();
        screen.recreate();
        ListView list = screen.get().findViewById(R.id.listView);
        // One record plus the two extra rows gives a count of 3.
        Harness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("集分宝：5", ((TextView) screen.get().findViewById(R.id.money)).getText().toString());
    }

    /** Once the order feed reaches the user, each confirmed order's rebate is a cash income row that opens the order. */
    @Test
    public void orderRebateRowOpensTheOrder() {
        Harness.loggedIn("rebates", "pw123456");
        // The test waits for the order list to load its 20 orders before it opens the cash
        // history.
        MyOrderListActivity orders = MyOrderListActivityTest.launch(0);
        Harness.until(() -> MyOrderListActivityTest.orders(MyOrderListActivityTest.list(orders, 0)).getItemCount() == 20);
        CashAndJfbHistoryActivity history = Cash.open(new Intent(RuntimeEnvironment.getApplication(),
                CashAndJfbHistoryActivity.class).putExtra("isCash", true));
        ListView list = history.findViewById(R.id.listView);
        Harness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The cash total of 36.96 comes from the rebates of the user's confirmed orders.
        assertEquals("现金：36.96", ((TextView) history.findViewById(R.id.money)).getText().toString());
        // Row 1 is the first record. Tapping its ll_total starts the order detail, which must show
        // that order's number.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_total).performClick();
        MyOrderDetailActivity2 detail = Harness.launch(MyOrderDetailActivity2.class, shadowOf(history).getNextStartedActivity());
        TextView orderno = detail.findViewById(R.id.orderno);
        Harness.until(() -> orderno.getText().toString().contains("2025062817702265"));
    }
}
