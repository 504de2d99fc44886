/*
 * Checks paging on the must-buy screen. Today's first page shows 10 of 12 items, with the total
 * shown as "+12". Scrolling to the end loads the other 2. The yesterday tab reloads with 6 items,
 * and its label shows yesterday's date as M月d日.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvovia.myweb.activity.MustBuyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MustBuyActivityTest {

    /** Today's must-buy list pages on to its end; the yesterday tab shows yesterday's picks under its date. */
    @Test
    public void todayPagesAndYesterdayTab() {
        MustBuyActivity a = Harness.launch(MustBuyActivity.class);
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 10);
        assertEquals("+12", ((TextView) a.findViewById(R.id.totalCountTv)).getText().toString());
        // Lays the screen out at phone size and scrolls far past the end, which makes the list ask
        // for its next page.
        ListViews.scrollToEnd(a.getWindow().getDecorView(), rv);
        Harness.until(() -> ListViews.items(rv).size() == 12);
        // Index 2 is read from the full 12-item list after paging.
        assertEquals("牛肉干", ListViews.names(rv).get(2));

        a.findViewById(R.id.yestdayTv).performClick();
        Harness.until(() -> ListViews.items(rv).size() == 6);
        assertEquals("高腰牛仔裤", ListViews.names(rv).get(0));
        // 86400000 ms is 24 hours, so this is yesterday's date; M and d print without leading
        // zeros, e.g. 5月2日.
        assertEquals(new SimpleDateFormat("M月d日").format(new Date(System.currentTimeMillis() - 86400000L)),
                ((TextView) a.findViewById(R.id.yestdayTv)).getText().toString());
    }
}
