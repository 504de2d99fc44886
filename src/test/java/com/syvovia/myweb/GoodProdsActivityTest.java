/*
 * Robolectric tests of the good-products screen: one RecyclerView holding three price bands, the
 * tab that scrolls to a band, and pull-to-refresh. Both tests wait for all 12 items from the
 * backend. They then force a layout with ListViews.layout, so that heights, widths and tops are
 * real numbers before anything is measured or dragged.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvovia.myweb.activity.GoodProdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoodProdsActivityTest {

    /** The three price bands in one list, best sellers first; the 19.9 tab jumps down to its band. */
    @Test
    public void bandsAndTabJump() {
        GoodProdsActivity a = Harness.launch(GoodProdsActivity.class);
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 12);
        // Band starts are at items 0, 4 and 9, so the bands hold 4, 5 and 3 items (0–3, 4–8,
        // 9–11).
        assertEquals(Arrays.asList("9", "19", "29"), Arrays.asList(ListViews.items(rv).get(0), ListViews.items(rv).get(4), ListViews.items(rv).get(9)));
        ListViews.layout(a.getWindow().getDecorView());
        // The check needs rows that are short against the list width; for example, a 1080 px wide
        // list needs rows under 360 px high.
        assertTrue(rv.getChildAt(0).getHeight() * 3 < rv.getWidth());
        View tab19 = a.findViewById(R.id.scrollNavi).findViewById(R.id.navi199Tv);
        tab19.performClick();
        assertTrue(tab19.isSelected());
        // The expected scroll is 175 dp in pixels plus the top of the 19 band's first row; at
        // density 2 with a top of 400 that gives 350 + 400 = 750, and 1 px of difference is
        // allowed.
        assertEquals(175 * a.getResources().getDisplayMetrics().density + rv.getChildAt(4).getTop(),
                ((NestedScrollView) a.findViewById(R.id.scrollView)).getScrollY(), 1);
    }

    /** Pulling the list down reloads it, and the pull header closes when the answer is in. */
    @Test
    public void pullToRefresh() {
        GoodProdsActivity a = Harness.launch(GoodProdsActivity.class);
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 12);
        View pull = a.findViewById(R.id.refresh_view);
        ListViews.layout(a.getWindow().getDecorView());
        ListViews.pull(pull);
        // While the reload runs, the pull header shows its refreshing label.
        assertTrue(ListViews.texts(pull).contains("正在刷新..."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressbar_loading).getVisibility());
        // The loading bar going GONE marks the answer as arrived, after which the header is back
        // to its pull label.
        Harness.until(() -> a.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
        assertTrue(ListViews.texts(pull).contains("下拉刷新"));
    }
}
