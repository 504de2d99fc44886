package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.view.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomepageFragment2Test {

    private static Main main;
    private static LRecyclerView list;

    private static ProdAdapter openHome() {
        main = Harness.launch(Main.class);
        list = main.findViewById(R.id.lRecyclerView);
        ProdAdapter prods = (ProdAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        Harness.until(() -> prods.getItemCount() > 0);
        return prods;
    }

    private static String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** J38: the header fills from the server, load more runs to the last page, a category tab and pull to refresh reload. */
    @Test
    public void homeFeedPagesCategoriesAndRefresh() {
        ProdAdapter prods = openHome();
        assertEquals(6, ((AutoScrollViewPager) main.findViewById(R.id.bannerVp)).getAdapter().getCount());
        assertEquals("9.9包邮", text(R.id.byTv));
        assertEquals("今日必买", text(R.id.midTitle1Tv));
        assertTrue(!(text(R.id.hourTv) + text(R.id.minTv) + text(R.id.secondTv)).equals("000000"));
        assertEquals(10, prods.getItemCount());
        while (RecyclerViewStateUtils.getFooterViewState(list) != LoadingFooter.State.TheEnd) {
            int before = prods.getItemCount();
            list.scrollBy(0, 1000000);
            Harness.until(() -> prods.getItemCount() > before
                    || RecyclerViewStateUtils.getFooterViewState(list) == LoadingFooter.State.TheEnd);
        }
        assertEquals(33, prods.getItemCount());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("女装", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        Harness.until(() -> prods.getItemCount() == 8);
        list.refresh();
        Harness.until(() -> prods.getItemCount() == 10 && tabs.getSelectedTabPosition() == 0);
    }
}
