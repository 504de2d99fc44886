/*
 * Checks BrandActivity for brand 301 on a tall 360 by 780 dp screen. Once loaded, the page shows a
 * title, category radio buttons, a product list, other brands and a coupon row, and coupon,
 * product and share taps open the expected pages. The category test works from layout: it derives
 * scroll offsets from the product list's position and row height and checks that the checked
 * category follows the scroll both ways. open sets the fields a and cates that the tests then
 * read, and an unknown brand id is checked for an empty page.
 */
package com.syvovia.myweb.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.view.BrandScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BrandActivityTest {

    /**
     * Set by open or directly by a test before use; JUnit makes a new instance for each test, so
     * nothing carries over.
     */
    private BrandActivity a;
    private RadioGroup cates;

    /** The session page of brand 301 as a brand list opens it, once its categories show. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("id", "301");
        a = Harness.launch(BrandActivity.class, intent);
        cates = a.findViewById(R.id.hs_rg);
        // Three category buttons with id 0 checked means the data has arrived; the button ids
        // equal their indexes, which the other assertions rely on.
        Harness.until(() -> cates.getChildCount() == 3 && cates.getCheckedRadioButtonId() == 0);
    }

    /** The brand, its coupons, products by category and the other brands show; a coupon and a product open their pages; share. */
    @Test
    public void sessionShowsAndOpensCouponsAndProducts() {
        String uid = Harness.loggedIn("brand_session", "secret1");
        open();
        assertEquals("织梦", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("上装", ((RadioButton) cates.getChildAt(0)).getText().toString());
        assertEquals(7, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.recommendLv)).getAdapter().getCount());
        LinearLayout coupons = a.findViewById(R.id.ll_coupon);
        assertEquals(2, coupons.getChildCount());
        // The second coupon opens WebViewActivity at a page named by the brand and the coupon's
        // number.
        coupons.getChildAt(1).performClick();
        Intent coupon = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(Backend.BASE + "mweb/html/coupon/301-2.html", coupon.getStringExtra("url"));
        ((ListView) a.findViewById(R.id.listView)).getChildAt(3).findViewById(R.id.ll_total).performClick();
        // The fourth visible product row's link goes through tracert.do with the product id and
        // the uid.
        assertEquals(Backend.BASE + "tracert.do?pid=3014&uid=" + uid, shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The category tab follows the scroll, and a tab scrolls to its category. */
    @Test
    public void categoryAnchorsFollowTheScroll() {
        open();
        ListView prods = a.findViewById(R.id.listView);
        BrandScrollView page = a.findViewById(R.id.scrollView);
        // top is the list's top minus 80 dp, the scroll position the test takes as the start of
        // the first product row.
        int top = prods.getTop() - CommonUtil.dip2px(a, 80);
        // pitch is one product row plus a 10 dp gap, so row k starts at top + pitch * k; with top
        // 500 and pitch 100, the scroll below goes to 850, half-way into row 3.
        int pitch = prods.getChildAt(0).getHeight() + CommonUtil.dip2px(a, 10);
        page.scrollTo(0, top + pitch * 7 / 2);
        // Half-way into row 3 lies in category 1, so category 0 ends within the first three rows.
        assertEquals(1, cates.getCheckedRadioButtonId());
        ((RadioButton) cates.getChildAt(2)).performClick();
        // Tapping category 2 scrolls exactly to row 5, so categories 0 and 1 together hold five of
        // the seven products.
        assertEquals(top + pitch * 5, page.getScrollY());
        assertEquals(2, cates.getCheckedRadioButtonId());
        page.scrollTo(0, top + pitch / 2);
        // Half a row down still lies in the first category.
        assertEquals(0, cates.getCheckedRadioButtonId());
    }

    /** A brand the server doesn't know ends the loading and leaves the page empty. */
    @Test
    public void unknownBrandLeavesThePageEmpty() {
        a = Harness.launch(BrandActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("id", "999"));
        // The loading bar hiding marks the end of the failed load; the title stays empty and no
        // category buttons are added.
        Harness.until(() -> a.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
        assertEquals("", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(0, ((RadioGroup) a.findViewById(R.id.hs_rg)).getChildCount());
    }
}
