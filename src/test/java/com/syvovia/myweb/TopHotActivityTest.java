/*
 * Checks TopHotActivity's two tabs sharing one RecyclerView. The first tab loads nine items,
 * cheapest first. Tapping jingpingTv in pinNavi replaces them with a page of ten, which grows to
 * twenty when scrolled to the end.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.syvovia.myweb.activity.TopHotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopHotActivityTest {

    /** The bargain tab lists the cheapest first; the quality tab lists best sellers, paged. */
    @Test
    public void tabsAndPaging() {
        TopHotActivity a = Harness.launch(TopHotActivity.class);
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 9);
        assertEquals("火腿肠整箱", ListViews.names(rv).get(0));

        a.findViewById(R.id.pinNavi).findViewById(R.id.jingpingTv).performClick();
        // A changed first name is the sign that the second tab's list has replaced the first one.
        Harness.until(() -> "抽纸12包".equals(ListViews.names(rv).get(0)));
        assertEquals(10, ListViews.items(rv).size());
        assertTrue(a.findViewById(R.id.pinNavi).findViewById(R.id.jingpingTv).isSelected());
        ListViews.scrollToEnd(a.getWindow().getDecorView(), rv);
        // Twenty means a second page of ten was appended, not swapped in.
        Harness.until(() -> ListViews.items(rv).size() == 20);
    }
}
