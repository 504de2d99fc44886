/*
 * Robolectric tests that drive the item search list from a keyword launch through sales paging,
 * the rebate sort, the price-range popup and the separate filter screen. search starts the list
 * with the keyword, and shown reads back the items its adapter holds. Every check waits with
 * Harness.until, because the list fills only after the backend answers.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.BaobeiListActivity;
import com.syvovia.myweb.activity.SortConditionActivity;
import com.syvovia.myweb.model.Baobei;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaobeiListActivityTest {

    /**
     * Puts the keyword under the "searchContent" extra of an explicit intent and hands that intent
     * to Harness.launch.
     */
    static BaobeiListActivity search(String kw) {
        return Harness.launch(BaobeiListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaobeiListActivity.class).putExtra("searchContent", kw));
    }

    static List<Baobei> shown(ListView lv) {
        List<Baobei> out = new ArrayList<>();
        // The adapter is cast to HeaderViewListAdapter, so header and footer rows are stripped and
        // only Baobei items come back. A null adapter gives an empty list, so until conditions can
        // poll before the first answer has arrived.
        ListAdapter a = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add((Baobei) a.getItem(i));
        }
        return out;
    }

    /** Items by sales, loaded on to the last page; then by rebate, then within a price range. */
    @Test
    public void salesPagingRebateAndPriceRange() {
        BaobeiListActivity a = search("连衣裙");
        ListView lv = a.findViewById(R.id.listView_one);
        // The first page holds ten items. One tap on more adds two, for 12 in all. A further tap
        // finds no page left and shows the "没有数据了" toast.
        Harness.until(() -> shown(lv).size() == 10);
        assertEquals("连衣裙 背带", shown(lv).get(0).title);
        ListViews.tapMore(lv);
        Harness.until(() -> shown(lv).size() == 12);
        ListViews.tapMore(lv);
        // The looper is idled for a second so the toast posted after the empty answer exists
        // before it is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rebateSort).performClick();
        // The rebate sort keeps the same items, so the wait watches the first title change instead
        // of the count.
        Harness.until(() -> "连衣裙 蕾丝".equals(shown(lv).get(0).title));
        a.findViewById(R.id.priceRange).performClick();
        // The price range opens as a popup window, reached through the application shadow. Its
        // start and end fields are looked up from the confirm button's root view.
        TextView confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm);
        ((EditText) confirm.getRootView().findViewById(R.id.startPic)).setText("60");
        ((EditText) confirm.getRootView().findViewById(R.id.endPic)).setText("90");
        confirm.performClick();
        // The range 60 to 90 keeps six items. Each price is parsed as a double and checked against
        // both bounds inclusively, and the tab label then reads "60-90".
        Harness.until(() -> shown(lv).size() == 6);
        for (Baobei b : shown(lv)) {
            assertTrue(Double.parseDouble(b.price) >= 60 && Double.parseDouble(b.price) <= 90);
        }
        assertEquals("60-90", ((TextView) a.findViewById(R.id.priceRange)).getText().toString());
    }

    /** The filter screen narrows the search to an area and to Tmall. */
    @Test
    public void filterScreenByAreaAndTmall() {
        BaobeiListActivity a = search("连衣裙");
        ListView lv = a.findViewById(R.id.listView_one);
        Harness.until(() -> shown(lv).size() == 10);
        a.findViewById(R.id.searchBtn).performClick();
        Intent filter = shadowOf(a).getNextStartedActivity();
        // The filter screen is launched separately from the intent the list started. Its result
        // code and intent are then handed back to the list by hand through receiveResult.
        SortConditionActivity f = Harness.launch(SortConditionActivity.class, filter);
        GridView areas = f.findViewById(R.id.gv_area);
        // Area position 5 together with the Tmall merchant leaves two items. Each of them must
        // have "杭州" in provcity and usertype 1.
        areas.performItemClick(null, 5, 5);
        f.findViewById(R.id.rb_merchant_tmall).performClick();
        f.findViewById(R.id.bottom_confirm).performClick();
        shadowOf(a).receiveResult(filter, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        Harness.until(() -> shown(lv).size() == 2);
        for (Baobei b : shown(lv)) {
            assertTrue(b.provcity.contains("杭州") && b.usertype == 1);
        }
    }

    /** A price range that matches nothing empties the list instead of keeping the old items. */
    @Test
    public void priceRangeWithNoMatchEmptiesList() {
        BaobeiListActivity a = search("连衣裙");
        ListView lv = a.findViewById(R.id.listView_one);
        Harness.until(() -> shown(lv).size() == 10);
        a.findViewById(R.id.priceRange).performClick();
        TextView confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm);
        ((EditText) confirm.getRootView().findViewById(R.id.startPic)).setText("90000");
        ((EditText) confirm.getRootView().findViewById(R.id.endPic)).setText("99000");
        confirm.performClick();
        // The wait passes only once the adapter is empty, so if the ten old items stayed, this
        // test would time out.
        Harness.until(() -> shown(lv).isEmpty());
    }
}
