/*
 * Robolectric tests of the keyword result list shared by the channel lists, which is selected by
 * the "isjiu" extra. They cover a search started from the search screen, an empty result, and
 * paging through to the last page.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syvovia.myweb.activity.ByOrCgfOrQhjSearchResultListActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ByOrCgfOrQhjSearchResultListActivityTest {

    /** A keyword searched from the 9.9 list finds that channel's products, re-sorted by sales. */
    @Test
    public void searchNineNineAndSortBySales() {
        // Searching from the 9.9 screen ("baoyou") starts the result list with isjiu "5" and the
        // typed keyword.
        SeachOrHistoryListActivity s = SeachOrHistoryListActivityTest.open("baoyou");
        ((EditText) s.findViewById(R.id.search)).setText("纸");
        s.findViewById(R.id.searchBtn).performClick();
        Intent found = shadowOf(s).getNextStartedActivity();
        assertEquals("5", found.getStringExtra("isjiu"));
        ByOrCgfOrQhjSearchResultListActivity a = Harness.launch(ByOrCgfOrQhjSearchResultListActivity.class, found);
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        // Two products match "纸". The sales sort swaps their order.
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("厨房纸巾", "抽纸12包")));
        a.findViewById(R.id.rl_xlyx).performClick();
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("抽纸12包", "厨房纸巾")));
    }

    /** A keyword with no product shows the empty view. */
    @Test
    public void noResultShowsEmptyView() {
        // A direct launch with kw "钢琴" in channel "12" finds nothing. The no_result view becomes
        // visible and the list stays empty.
        ByOrCgfOrQhjSearchResultListActivity a = Harness.launch(ByOrCgfOrQhjSearchResultListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ByOrCgfOrQhjSearchResultListActivity.class)
                        .putExtra("kw", "钢琴").putExtra("isjiu", "12"));
        Harness.until(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, ListViews.items(a.findViewById(R.id.lRecyclerView)).size());
    }

    /** Loading more goes past the first page; the 14 products of the high-rebate channel (empty keyword) all show. */
    @Test
    public void loadMoreReachesTheLastPage() {
        // An empty keyword in channel "4" matches all 14 products. The first page shows ten, and
        // scrolling to the end loads the remaining four.
        ByOrCgfOrQhjSearchResultListActivity a = Harness.launch(ByOrCgfOrQhjSearchResultListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ByOrCgfOrQhjSearchResultListActivity.class)
                        .putExtra("kw", "").putExtra("isjiu", "4"));
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 10);
        ListViews.scrollToEnd(a.getWindow().getDecorView(), rv);
        Harness.until(() -> ListViews.items(rv).size() == 14);
    }
}
