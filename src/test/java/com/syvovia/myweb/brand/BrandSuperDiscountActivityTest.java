/*
 * Tests the super-discount brand list. open() launches the screen, waits for its first page of
 * five brands and its four tabs, and stores the activity and the list in static fields that next()
 * and NewSuperBrandHdDetailActivityTest also read. Both fields start null, so open() has to run
 * before next() or rows is used.
 */
package com.syvovia.myweb.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;
import com.syvovia.myweb.activity.brand.GaofanliSubjectnewActivity;
import com.syvovia.myweb.activity.brand.NewSuperBrandHdDetailActivity;
import com.syvovia.myweb.adapter.BrandSuperDiscountListAdapter;
import com.syvovia.myweb.store.StoreFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BrandSuperDiscountActivityTest {

    /**
     * Reassigned on each open(), so every reader sees the screen opened most recently, including
     * readers in other test classes.
     */
    static BrandSuperDiscountActivity list;
    static LRecyclerView rows;

    /** The list as the home tab's 超级满减 shortcut opens it, once its first page and categories show. */
    static BrandSuperDiscountListAdapter open() {
        list = Harness.launch(BrandSuperDiscountActivity.class);
        rows = list.findViewById(R.id.lRecyclerView);
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        // Unwraps the LRecyclerViewAdapter so that counts and getDataList() come from the brand
        // adapter itself.
        BrandSuperDiscountListAdapter brands = (BrandSuperDiscountListAdapter) ((LRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter();
        Harness.until(() -> brands.getItemCount() == 5 && tabs.getTabCount() == 4);
        return brands;
    }

    static Intent next() {
        // Each call consumes one started intent, so a test that makes two taps needs two calls, in
        // the order of the taps.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The running brands show newest first, each opens its detail: with coupons the discount page, else the subject page. */
    @Test
    public void eachBrandOpensItsPage() {
        Harness.loggedIn("brand_sd", "secret1");
        BrandSuperDiscountListAdapter brands = open();
        // Row 0 is brand 301 with flag "1". The row showing "最高返15%" opens
        // NewSuperBrandHdDetailActivity for 301, and the row showing "最高返30%" opens
        // GaofanliSubjectnewActivity for 304.
        assertEquals("301", brands.getDataList().get(0).id);
        assertEquals("1", brands.getDataList().get(0).flag);
        StoreFragmentTest.row(rows, R.id.cashstrTv, "最高返15%").performClick();
        Intent detail = next();
        assertEquals(NewSuperBrandHdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("id"));
        StoreFragmentTest.row(rows, R.id.cashstrTv, "最高返30%").performClick();
        Intent subject = next();
        assertEquals(GaofanliSubjectnewActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("304", subject.getStringExtra("id"));
    }

    /**
     * Runs without logging in, so paging is checked for a signed-out user.
     */
    @Test
    public void loadsTheNextPage() {
        BrandSuperDiscountListAdapter brands = open();
        // Scrolls far past the end so the list reaches its bottom and asks for another page. The
        // count goes from 5 to 6, and the new item at index 5 is 306.
        rows.scrollBy(0, 100000);
        Harness.until(() -> brands.getItemCount() == 6);
        assertEquals("306", brands.getDataList().get(5).id);
    }
}
