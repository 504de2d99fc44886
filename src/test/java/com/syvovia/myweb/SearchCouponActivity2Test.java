/*
 * Checks SearchCouponActivity2 against the test backend. A typed prefix fills historyListView with
 * store suggestions. A chosen store loads its coupons into listView and is saved under
 * coupon_history in the network_url preferences, and a fresh launch shows it again. Paging is
 * checked by the list footer, which must report no more data after a two-coupon store in each of
 * two searches run in one activity.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.syvovia.myweb.activity.coupon.SearchCouponActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchCouponActivity2Test {

    /** Typing suggests stores; a suggestion lists its coupons and is kept in the search history. */
    @Test
    public void storeSuggestionListsItsCouponsAndIsKept() {
        Harness.loggedIn("searchcoupon_user", "secret1");
        SearchCouponActivity2 a = Harness.launch(SearchCouponActivity2.class);
        EditText search = a.findViewById(R.id.search);
        ListView suggest = a.findViewById(R.id.historyListView);
        search.setText("京");
        // The suggestion row is found by its text, because its position in the list is not fixed.
        Harness.until(() -> MyOrderListActivityTest.row(suggest, "京东") != null);
        suggest.performItemClick(MyOrderListActivityTest.row(suggest, "京东"), 0, 0);
        ListView list = a.findViewById(R.id.listView);
        Harness.until(() -> MyCouponActivity2Test.count(list) == 2);
        // After a single search the stored history is just the bare store name.
        assertEquals("京东", a.getSharedPreferences("network_url", Context.MODE_PRIVATE).getString("coupon_history", ""));
        SearchCouponActivity2 again = Harness.launch(SearchCouponActivity2.class);
        // A second launch reads the history back from preferences, so the row shows without any
        // typing.
        Harness.until(() -> MyOrderListActivityTest.row((ListView) again.findViewById(R.id.historyListView), "京东") != null);
    }

    /** A new search after the last page of another can load more again. */
    @Test
    public void newSearchLoadsMoreAgain() {
        Harness.loggedIn("searchcoupon_again", "secret1");
        SearchCouponActivity2 a = Harness.launch(SearchCouponActivity2.class);
        ListView list = a.findViewById(R.id.listView);
        // Both stores run in one activity, so the second round shows that the end-of-data state
        // left by the first search does not block loading more.
        for (String store : new String[] {"京东", "天猫"}) {
            // Clearing recorded toasts keeps the assertion from reading the previous round's
            // message.
            ShadowToast.reset();
            ((EditText) a.findViewById(R.id.search)).setText(store);
            a.findViewById(R.id.searchBtn).performClick();
            Harness.until(() -> MyCouponActivity2Test.count(list) == 2);
            MyCouponActivity2Test.footer(list).performClick();
            assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        }
    }

    /** An empty store name is refused. */
    @Test
    public void emptyStoreNameRefused() {
        SearchCouponActivity2 a = Harness.launch(SearchCouponActivity2.class);
        a.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入商城名称", ShadowToast.getTextOfLatestToast());
    }
}
