/*
 * Robolectric test of the 9.9 list: a category tab, the sales sort and the two-way price sort,
 * each checked through the product names in the RecyclerView. It also checks the prices on one
 * product card.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvovia.myweb.activity.ByOrCgfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ByOrCgfActivityTest {

    /** The 9.9 list by category, sorted by sales, then by price up and down. */
    @Test
    public void categoryAndSorts() {
        // The "baoyou" extra set to true gives the "9.9包邮" title, and the all-categories list then
        // holds seven products.
        ByOrCgfActivity a = Harness.launch(ByOrCgfActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ByOrCgfActivity.class).putExtra("baoyou", true));
        RecyclerView rv = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> ListViews.items(rv).size() == 7);
        assertEquals("9.9包邮", ((TextView) a.findViewById(R.id.title)).getText().toString());

        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("高腰牛仔裤", "针织开衫", "纯棉袜子5双")));
        a.findViewById(R.id.rl_xlyx).performClick();
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("纯棉袜子5双", "高腰牛仔裤", "针织开衫")));
        a.findViewById(R.id.jgpx).performClick();
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("纯棉袜子5双", "针织开衫", "高腰牛仔裤")));
        // the card's 券后 price is the detail's (after its 5元券), beside the struck original price
        ListViews.layout(a.getWindow().getDecorView());
        // The loop keeps the last card whose texts include "针织开衫". The layout call before it gives
        // the RecyclerView child views to search.
        android.view.View card = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            card = ListViews.texts(rv.getChildAt(i)).contains("针织开衫") ? rv.getChildAt(i) : card;
        }
        // Worked example: the original price of 20.9 less the 5元 coupon gives the 15.9 shown as
        // the final price.
        assertEquals("¥15.9 ¥20.9 5元券", ((TextView) card.findViewById(R.id.finalPriceTv)).getText() + " "
                + ((TextView) card.findViewById(R.id.oPriceTv)).getText() + " " + ((TextView) card.findViewById(R.id.couponTv)).getText());
        // A second jgpx click flips to falling price, which here matches the tab's default order.
        a.findViewById(R.id.jgpx).performClick();
        Harness.until(() -> ListViews.names(rv).equals(Arrays.asList("高腰牛仔裤", "针织开衫", "纯棉袜子5双")));
    }
}
