/*
 * Robolectric test of the brand product search: one keyword launch, then the expected order of
 * product names under each sort button. names unwraps the list adapter and maps each BrandProd to
 * its prodname.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.brand.BrandSearchResultActivity;
import com.syvovia.myweb.model.BrandProd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrandSearchResultActivityTest {

    /**
     * Same unwrapping as the item list: header rows are dropped, and a missing adapter gives an
     * empty list so polling can start early.
     */
    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((BrandProd) a.getItem(i)).prodname);
        }
        return out;
    }

    /** Brand products found by keyword, in each of the four sorts (price toggling high / low). */
    @Test
    public void searchAndFourSorts() {
        BrandSearchResultActivity a = Harness.launch(BrandSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandSearchResultActivity.class).putExtra("searchContent", "面膜"));
        ListView lv = a.findViewById(R.id.listView);
        // The default sort gives this order for "面膜", and the count label then reads "3个商品".
        Harness.until(() -> names(lv).equals(Arrays.asList("雅诗面膜 补水10片", "保湿面膜 睡眠款", "面膜 清洁泥膜")));
        assertEquals("3个商品", ((TextView) a.findViewById(R.id.prodNums)).getText().toString());
        // rb2 and rb3 each reorder the same three products.
        a.findViewById(R.id.rb2).performClick();
        Harness.until(() -> names(lv).equals(Arrays.asList("保湿面膜 睡眠款", "雅诗面膜 补水10片", "面膜 清洁泥膜")));
        a.findViewById(R.id.rb3).performClick();
        Harness.until(() -> names(lv).equals(Arrays.asList("面膜 清洁泥膜", "保湿面膜 睡眠款", "雅诗面膜 补水10片")));
        // rb4 is the price sort. The first click puts the 雅诗 product first, and the second click
        // flips the direction, so the result is not the plain reverse of the first click.
        a.findViewById(R.id.rb4).performClick();
        Harness.until(() -> names(lv).equals(Arrays.asList("雅诗面膜 补水10片", "面膜 清洁泥膜", "保湿面膜 睡眠款")));
        a.findViewById(R.id.rb4).performClick();
        Harness.until(() -> names(lv).equals(Arrays.asList("保湿面膜 睡眠款", "面膜 清洁泥膜", "雅诗面膜 补水10片")));
    }
}
