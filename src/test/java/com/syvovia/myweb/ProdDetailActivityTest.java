/*
 * Loads a product detail by its pid extra from the test backend and waits for the name to appear.
 * It then checks the offer fields, the same-category grid, the link the order button opens and the
 * share popup.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProdDetailActivityTest {

    /** The detail shows price, rebate, coupon, countdown and more of its category; order goes to Taobao; share opens. */
    @Test
    public void detailShowsOfferOrdersAndShares() {
        Harness.loggedIn("prod_detail", "secret1");
        ProdDetailActivity a = Harness.launch(ProdDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProdDetailActivity.class).putExtra("pid", "500001"));
        Harness.until(() -> text(a, R.id.tbpname).equals("纯棉短袖T恤"));
        assertEquals("￥66.1", text(a, R.id.price));
        assertEquals("3.3", text(a, R.id.rebate));
        assertEquals("抢5元券", text(a, R.id.toCoupon));
        // The first argument is the failure message, so a failure reports the actual countdown
        // text.
        assertTrue(text(a, R.id.time), text(a, R.id.time).startsWith("剩余时间：00天"));
        assertEquals(6, ((GridView) a.findViewById(R.id.gv_prod)).getAdapter().getCount());
        a.findViewById(R.id.toOrder).performClick();
        // The order link is started asynchronously after the tap, so the test waits for an intent
        // before reading it.
        Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .matches("https://item\\.taobao\\.com/item\\.htm\\?id=600000001&pid=500001&unionid=\\d+"));
        // Advances the main looper a second so delayed work from the order tap runs before share
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Takes any Activity, and fails with a cast error if the id is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
