/*
 * Exercises the order list screen: a tab layout over a view pager whose fragments each hold an
 * LRecyclerView of MyOrder2 rows. Tests pick the opening tab with an "index" extra. They reach a
 * tab's list through the fragment tag the pager adapter assigns and unwrap the
 * LRecyclerViewAdapter to the MyOrderListAdapter. Because pages load asynchronously, the tests
 * wait on that adapter's item count. Helpers find rows and views by text by walking the view tree,
 * and order reads the backend's own copy of an order to check what an action saved. Other test
 * classes reuse find, order and the launch pattern.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.order.MyOrderListActivity;
import com.syvovia.myweb.activity.order.RequireReviewActivity;
import com.syvovia.myweb.adapter.MyOrderListAdapter;
import com.syvovia.myweb.model.MyOrder2;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

    /** The tab picked on the My tab loads 20 orders; another tab loads when shown; load more, pull to refresh, help bar. */
    @Test
    public void ordersByStatusLoadPerTabAndPage() {
        Harness.loggedIn("orders_user", "secret1");
        // Tab 0 opens first; tab 3's list stays empty until its tab is selected, which the count
        // of 0 below checks.
        MyOrderListActivity a = launch(0);
        LRecyclerView all = list(a, 0), cancelled = list(a, 3);
        // The first page holds 20 orders.
        Harness.until(() -> orders(all).getItemCount() == 20);
        assertEquals(0, orders(cancelled).getItemCount());
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // The cancelled tab loads only after select(), giving 5 orders, each checked below to
        // carry the cancelled status.
        Harness.until(() -> orders(cancelled).getItemCount() == 5);
        for (MyOrder2 o : orders(cancelled).getDataList()) {
            assertEquals("已取消", o.statusstr);
        }
        // Scrolling far past the end triggers load-more; the second page adds 3, so the count goes
        // from 20 to 23.
        all.scrollBy(0, 100000);
        Harness.until(() -> orders(all).getItemCount() == 23);
        // A pull refresh replaces the list with the first page again, so the count drops from 23
        // back to 20.
        all.refresh();
        Harness.until(() -> orders(all).getItemCount() == 20);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_help).getVisibility());
        a.findViewById(R.id.ll_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(ConstanValue.MYORDER_TOP_HELP, help.getStringExtra("url"));
    }

    /** A site coupon the user holds, typed into the row's voucher dialog, is applied and the row shows it used. */
    @Test
    public void siteCouponAppliedToOrderRow() {
        String uid = Harness.loggedIn("orders_coupon", "secret1");
        String code = Harness.BACKEND.orders.claim(uid, "313", 0);
        MyOrderListActivity a = launch(1);
        LRecyclerView pending = list(a, 1);
        // row returns null until the pending tab's page has loaded and bound this order.
        Harness.until(() -> row(pending, "2025071221834561") != null);
        TextView button = row(pending, "2025071221834561").findViewById(R.id.usecoupon);
        assertEquals("使用比购券", button.getText().toString());
        button.performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText(code);
        find(dialog, TextView.class, "确定").performClick();
        Harness.until(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is found again by its order number instead of reusing the old view, since the
        // list may rebind the order to another view after the update.
        Harness.until(() -> "已用比购券".equals(((TextView) row(pending, "2025071221834561").findViewById(R.id.usecoupon)).getText().toString()));
        MyOrder2 o = order(uid, "2025071221834561");
        // The backend's copy now has cflag 2 and the coupon's name, so the change was saved on the
        // backend and not only drawn.
        assertEquals(2, o.cflag);
        assertEquals("5元本站券", o.couponname);
    }

    /** A cancelled order that still holds a usable coupon: its "申请复查" button opens the review request. */
    @Test
    public void cancelledOrderWithCouponOpensReview() {
        String uid = Harness.loggedIn("orders_review", "secret1");
        // feed is an entry in the backend's shared catalogue JSON; it is changed in place so the
        // list loads this cancelled order with a cflag of 1.
        JsonObject feed = null;
        for (JsonElement e : Harness.BACKEND.catalogue.getAsJsonArray("orderFeed")) {
            if ("2025060819935502".equals(e.getAsJsonObject().get("orderno").getAsString())) {
                feed = e.getAsJsonObject();
            }
        }
        feed.addProperty("cflag", 1);
        try {
            MyOrderListActivity a = launch(3);
            LRecyclerView cancelled = list(a, 3);
            Harness.until(() -> row(cancelled, "2025060819935502") != null);
            TextView button = row(cancelled, "2025060819935502").findViewById(R.id.usecoupon);
            assertEquals("申请复查", button.getText().toString());
            button.performClick();
            Intent review = shadowOf(a).getNextStartedActivity();
            assertEquals(RequireReviewActivity.class.getName(), review.getComponent().getClassName());
            assertEquals(order(uid, "2025060819935502").id, review.getStringExtra("orderid"));
        } finally {
            // Removes the added property even when an assertion fails, so later tests see the
            // catalogue unchanged.
            feed.remove("cflag");
        }
    }

    /** Re-created by the system (a rotation), the screen lists the open tab's orders again. */
    @Test
    public void recreatedScreenKeepsItsTab() {
        Harness.loggedIn("orders_rotated", "secret1");
        // Built with an ActivityController rather than Harness.launch, so that the same screen can
        // be recreated.
        ActivityController<MyOrderListActivity> screen = Robolectric.buildActivity(MyOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class).putExtra("index", 3)).setup();
        Harness.until(() -> orders(list(screen.get(), 3)).getItemCount() == 5);
        // recreate builds a new activity instance; screen.get() then returns it, which is why the
        // list is looked up again afterwards.
        screen.recreate();
        Harness.until(() -> orders(list(screen.get(), 3)).getItemCount() == 5);
        for (MyOrder2 o : orders(list(screen.get(), 3)).getDataList()) {
            assertEquals("已取消", o.statusstr);
        }
    }

    /**
     * Builds the same intent the My tab builds, with the tab position as the index extra.
     */
    static MyOrderListActivity launch(int index) {
        // as MyFragment2.toOrderListActivity builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class).putExtra("index", index);
        return Harness.launch(MyOrderListActivity.class, intent);
    }

    /** The user's order with this number as the backend holds it. */
    static MyOrder2 order(String uid, String orderno) {
        // Parses the backend's JSON for the order into MyOrder2 with Gson, so fields such as id,
        // cflag and couponname can be checked.
        return new Gson().fromJson(Harness.BACKEND.orders.order(uid, orderno), MyOrder2.class);
    }

    static LRecyclerView list(MyOrderListActivity a, int tab) {
        // the pager's fragment for the tab, as its adapter tags it
        return (LRecyclerView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.lRecyclerView);
    }

    static MyOrderListAdapter orders(LRecyclerView list) {
        // Unwraps the LRecyclerViewAdapter to reach the app's own adapter, its item count and its
        // data list.
        return (MyOrderListAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
    }

    /** The shown row (a child of the list) that holds this text, or null. */
    static View row(ViewGroup list, String text) {
        // Only attached children are searched, so a row scrolled away or not yet bound is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of this class under root whose text contains the given text (any text when null). */
    static View find(View root, Class<? extends TextView> type, String text) {
        // Depth-first and pre-order: the root is tested before its children, and contains allows a
        // partial match, so any text that includes the given one matches.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().contains(text))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The first match in child order wins, so a deep match in an earlier child is
                // returned before a match in a later sibling.
                View v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
