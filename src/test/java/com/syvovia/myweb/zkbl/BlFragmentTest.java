/*
 * Tests the Discover tab of Main (bottom bar child 2). The first page shows 20 posts under 4
 * category tabs, category 3 lists 8 posts, and a post opens its detail with its id. Pull to
 * refresh keeps the chosen tab. After load-more grows the list to 26 posts, a refresh brings it
 * back to the first page of 20. discover() fills the list and tabs fields that the tests use
 * afterwards.
 */
package com.syvovia.myweb.zkbl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.adapter.BlProdAdapter;
import com.syvovia.myweb.fragment.BlFragment;
import com.syvovia.myweb.store.StoreFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BlFragmentTest {

    /**
     * Set by discover() and used by the tests afterwards.
     */
    private Main main;
    private LRecyclerView list;
    private TabLayout tabs;

    /** Main's Discover tab (T2); returns its posts once the first page and the categories have loaded. */
    private BlProdAdapter discover() {
        main = Harness.launch(Main.class);
        ((RadioGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // The fragment and its views are looked up right after the tab click, before any waiting.
        BlFragment f = StoreFragmentTest.find(main.getSupportFragmentManager(), BlFragment.class);
        list = f.getView().findViewById(R.id.lRecyclerView);
        tabs = f.getView().findViewById(R.id.tabLayout);
        // The posts adapter is the one LRecyclerViewAdapter wraps; the counts below are taken on
        // it.
        BlProdAdapter posts = (BlProdAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        // The first page holds 20 posts, and there are 4 category tabs.
        Harness.until(() -> posts.getItemCount() == 20 && tabs.getTabCount() == 4);
        return posts;
    }

    /** The deal posts show with the hot ads; a category tab lists its posts, and a post opens its detail. */
    @Test
    public void categoryPostOpensItsDetail() {
        Harness.loggedIn("bl_browser", "secret1");
        BlProdAdapter posts = discover();
        assertEquals("保湿面霜好价1", posts.getDataList().get(0).uprodname);
        assertEquals("全部", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // Used only as a check: it fails if no hot ad shows 年货节.
        StoreFragmentTest.row((RecyclerView) list.findViewById(R.id.hotAdsRecyclerView), R.id.textTitleTv, "年货节");
        // Tab 3 loads a category that holds 8 posts.
        tabs.getTabAt(3).select();
        Harness.until(() -> posts.getItemCount() == 8);
        assertEquals("移动硬盘好价2", posts.getDataList().get(0).uprodname);
        StoreFragmentTest.row(list, R.id.prodNameTv, "移动硬盘好价2").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ZkblItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is started with the post's id, 702, as a String extra.
        assertEquals("702", detail.getStringExtra("id"));
    }

    /** Pulling to refresh keeps the chosen category tab, matching the list it reloads. */
    @Test
    public void pullToRefreshKeepsTheCategoryTab() {
        BlProdAdapter posts = discover();
        tabs.getTabAt(3).select();
        Harness.until(() -> posts.getItemCount() == 8);
        List<Integer> selected = new ArrayList<>();
        // Records the position of every tab selected from here on.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selected.add(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        list.refresh();
        // The wait ends once position 0 has been selected during the refresh. The selection must
        // then be back on tab 3.
        Harness.until(() -> selected.contains(0));
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void loadMoreThenPullToRefresh() {
        BlProdAdapter posts = discover();
        // Scrolls far past the end to trigger load-more. The next page adds 6 posts, so the count
        // goes from 20 to 26.
        list.scrollBy(0, 100000);
        Harness.until(() -> posts.getItemCount() == 26);
        list.refresh();
        // A refresh replaces the list with the first page of 20.
        Harness.until(() -> posts.getItemCount() == 20);
    }
}
