/*
 * Robolectric tests of the super-coupon tab on Main: the category popup, the five sort buttons,
 * the column toggle, the notice, pull to refresh and loading more. openTab switches the bottom bar
 * and returns the tab fragment's view, and every list check polls the RecyclerView.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.fragment.CjqFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CjqFragment2Test {

    /**
     * The tab is bottom-bar child 1. After the click, the CjqFragment2 is looked up among the
     * support fragments, and the test fails if none is there.
     */
    static View openTab(Main m) {
        ((RadioGroup) m.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof CjqFragment2) {
                return f.getView();
            }
        }
        throw new AssertionError("no super-coupon tab");
    }

    /** A category from the popup grid, the five sorts and the one-column view. */
    @Test
    public void categoryPopupSortsAndColumns() {
        View v = openTab(Harness.launch(Main.class));
        RecyclerView rv = v.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 10);
        v.findViewById(R.id.rl_arrow).performClick();
        // Picking grid position 2 in the popup also selects tab 2, so the popup and the tabs share
        // one category index. That category holds eight items.
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
        grid.performItemClick(null, 2, 2);
        assertTrue(((TabLayout) v.findViewById(R.id.tabLayout)).getTabAt(2).isSelected());
        Harness.until(() -> ListViews.items(rv).size() == 8);
        // jgCb appears twice because its second click reverses the price order. Each sort is
        // checked by its first two names, and expected holds a per-loop copy for the lambda.
        int[] sorts = {R.id.xpTv, R.id.xlTv, R.id.jgCb, R.id.jgCb, R.id.zhTv};
        String[][] firstTwo = {{"黑糖饼干", "辣条大礼包"}, {"黑糖饼干", "挂耳咖啡"}, {"牛肉干", "蜂蜜柚子茶"}, {"手撕面包", "冻干草莓"}, {"坚果礼盒", "手撕面包"}};
        for (int i = 0; i < sorts.length; i++) {
            v.findViewById(sorts[i]).performClick();
            String[] expected = firstTwo[i];
            Harness.until(() -> ListViews.names(rv).subList(0, 2).equals(Arrays.asList(expected)));
        }
        v.findViewById(R.id.rl_lineType).performClick();
        // rl_lineType switches the grid manager to a single column.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    /** The rolling notice shows; pulling down returns to all categories; the end of the list loads more. */
    @Test
    public void noticePullAndLoadMore() {
        View v = openTab(Harness.launch(Main.class));
        RecyclerView rv = v.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 10);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_notice).getVisibility());
        ((TabLayout) v.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Harness.until(() -> ListViews.items(rv).size() == 7);

        // The layout gives the views their sizes, so the pull gesture and the scroll to the end
        // act on a measured list.
        ListViews.layout(v.getRootView());
        ListViews.pull(rv);
        // Pulling resets the list to tab 0 and its first page of ten. Scrolling to the end then
        // adds a second page, for 20 in all.
        Harness.until(() -> ListViews.items(rv).size() == 10);
        assertTrue(((TabLayout) v.findViewById(R.id.tabLayout)).getTabAt(0).isSelected());
        ListViews.scrollToEnd(v.getRootView(), rv);
        Harness.until(() -> ListViews.items(rv).size() == 20);
    }
}
