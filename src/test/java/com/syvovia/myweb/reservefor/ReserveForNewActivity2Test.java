/*
 * Tests the new-user product grid: it waits for three products, compares the rule text with the
 * catalogue's xinrenRule value, and taps the first product to check the page URL it opens for the
 * user.
 */
package com.syvovia.myweb.reservefor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReserveForNewActivity2Test {

    /** The new-user page lists its products under the rules; a product opens its page for the user. */
    @Test
    public void productsOpenTheirPage() {
        String uid = Harness.loggedIn("xr_list", "secret1");
        ReserveForNewActivity2 a = Harness.launch(ReserveForNewActivity2.class);
        GridView grid = a.findViewById(R.id.prodGv);
        // The grid has no adapter until its data loads, so the null check comes first.
        Harness.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(Harness.BACKEND.catalogue.get("xinrenRule").getAsString(), ((TextView) a.findViewById(R.id.rule)).getText().toString());
        // Asks the adapter for a fresh view of product 0, whose id is 105919, and clicks its
        // ll_total area.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_total).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built on BASE from the product id and the logged-in uid.
        assertEquals(Harness.BACKEND.BASE + "mweb/html/xinren/item.html?id=105919&uid=" + uid, page.getStringExtra("url"));
    }
}
