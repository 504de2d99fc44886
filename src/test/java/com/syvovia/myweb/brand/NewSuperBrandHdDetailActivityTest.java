/*
 * Follows the super-discount list into its two detail pages, using
 * BrandSuperDiscountActivityTest.open() to reach the list and next() to take the intent that a tap
 * starts. Each taken intent goes into Robolectric.buildActivity(...).setup(), so the detail screen
 * runs with exactly the extras the list supplied. The discount page is checked for the tapped
 * product leading its list and for the tracking URL that a product opens. The subject page is
 * checked for filtering by category tab.
 */
package com.syvovia.myweb.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.GaofanliSubjectnewActivity;
import com.syvovia.myweb.activity.brand.NewSuperBrandHdDetailActivity;
import com.syvovia.myweb.adapter.GaofanliSubjectnewAdapter;
import com.syvovia.myweb.adapter.NewSuperBrandHdDetailAdapter;
import com.syvovia.myweb.store.StoreFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class NewSuperBrandHdDetailActivityTest {

    /** A product tapped in the super-discount list opens its brand's discount page with that product first; a product opens its page. */
    @Test
    public void tappedProductLeadsTheBrandPage() {
        // The uid is kept because the tracking URL checked at the end must carry it.
        String uid = Harness.loggedIn("brand_hd", "secret1");
        BrandSuperDiscountActivityTest.open();
        // ll_bradprodList holds the product views inside the "最高返15%" brand row; the one at index
        // 2 is product 3013.
        LinearLayout prods = StoreFragmentTest.row(BrandSuperDiscountActivityTest.rows, R.id.cashstrTv, "最高返15%").findViewById(R.id.ll_bradprodList);
        prods.getChildAt(2).performClick();
        Intent open = BrandSuperDiscountActivityTest.next();
        assertEquals("3013", open.getStringExtra("prodid"));
        // Building the screen from the tapped row's own intent gives it the prodid and brand
        // extras that the list put in.
        NewSuperBrandHdDetailActivity a = Robolectric.buildActivity(NewSuperBrandHdDetailActivity.class, open).setup().get();
        RecyclerView list = a.findViewById(R.id.lRecyclerView);
        Harness.until(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("织梦", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("最高返15%", ((TextView) a.findViewById(R.id.cashstrTv)).getText().toString());
        assertEquals("3013", ((NewSuperBrandHdDetailAdapter) list.getAdapter()).getDataList().get(0).id);
        StoreFragmentTest.row(list, R.id.prodNameTv, "织梦衬衫").performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The product opens through tracert.do on Backend.BASE, with the product as pid and the
        // logged-in uid, for example pid=3013&uid=<uid>.
        assertEquals(Backend.BASE + "tracert.do?pid=3013&uid=" + uid, web.getStringExtra("url"));
    }

    /** The subject page of a brand without coupons lists its products by category tab. */
    @Test
    public void subjectPageFiltersByCategory() {
        Harness.loggedIn("brand_subject", "secret1");
        BrandSuperDiscountActivityTest.open();
        StoreFragmentTest.row(BrandSuperDiscountActivityTest.rows, R.id.cashstrTv, "最高返30%").performClick();
        // next() takes the intent started by the row tap just before it, so the order of these two
        // steps matters.
        GaofanliSubjectnewActivity a = Robolectric.buildActivity(GaofanliSubjectnewActivity.class, BrandSuperDiscountActivityTest.next()).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        RecyclerView list = a.findViewById(R.id.lRecyclerView);
        GaofanliSubjectnewAdapter prods = (GaofanliSubjectnewAdapter) list.getAdapter();
        // The subject page starts with five products and three tabs; selecting tab 2 narrows the
        // list to two, the first being "semi口红".
        Harness.until(() -> prods.getItemCount() == 5 && tabs.getTabCount() == 3);
        assertEquals("semi", ((TextView) a.findViewById(R.id.title)).getText().toString());
        tabs.getTabAt(2).select();
        Harness.until(() -> prods.getItemCount() == 2);
        assertEquals("semi口红", prods.getDataList().get(0).prodname);
    }
}
