/*
 * Robolectric tests of the claimable-coupon list: paging through its footer, claiming a coupon
 * from its detail dialog, and refusing a second claim. Each test logs a fresh user in through
 * Harness, launches the screen and waits with Harness.until for the backend's answers before
 * acting. openDetail is shared by the two claim tests: it waits for rows, moves the list, taps the
 * named coupon and returns the claim button of the dialog that opens. MyCouponActivity2Test and
 * MyOrderListActivityTest supply the row counting, the footer and the lookup of a row by its text.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.coupon.GetCouponListActivity2;
import com.syvovia.myweb.activity.coupon.MyCouponActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetCouponListActivity2Test {

    /** The coupons to be had, 10 a page, until the last page. */
    @Test
    public void claimableCouponsPaged() {
        Harness.loggedIn("getcoupon_pages", "secret1");
        GetCouponListActivity2 a = Harness.launch(GetCouponListActivity2.class);
        ListView list = a.findViewById(R.id.listView);
        // Waiting for the full first page of 10 makes sure the footer tapped next follows a
        // finished load.
        Harness.until(() -> MyCouponActivity2Test.count(list) == 10);
        MyCouponActivity2Test.footer(list).performClick();
        // The second page adds 6 rows (10 + 6 = 16), fewer than a full page of 10.
        Harness.until(() -> MyCouponActivity2Test.count(list) == 16);
        MyCouponActivity2Test.footer(list).performClick();
        // A tap after the last page only shows a toast, so it is read at once with no wait.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    /** A coupon claimed from its detail shows its code and password, and then shows among My coupons. */
    @Test
    public void claimedCouponShowsInMyCoupons() {
        Harness.loggedIn("getcoupon_claim", "secret1");
        GetCouponListActivity2 a = Harness.launch(GetCouponListActivity2.class);
        TextView claim = openDetail(a, "苏宁家电券");
        assertEquals("免费领取", claim.getText().toString());
        claim.performClick();
        // The claim answer arrives later; the dialog counts as redrawn once it contains the
        // toMyCoupon view.
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.toMyCoupon) != null);
        View drawn = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Only prefixes are compared, so the rest of the coupon code and the password text may
        // vary.
        assertTrue(((TextView) drawn.findViewById(R.id.couponNO)).getText().toString().startsWith("C304"));
        assertTrue(((TextView) drawn.findViewById(R.id.cpwd)).getText().toString().startsWith("优惠券密码："));
        drawn.findViewById(R.id.toMyCoupon).performClick();
        // Under Robolectric the tap only records the intent, so the test reads it and launches
        // MyCouponActivity2 with it by hand.
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MyCouponActivity2.class.getName(), mine.getComponent().getClassName());
        MyCouponActivity2 m = Harness.launch(MyCouponActivity2.class, mine);
        // The not-expired list is looked up again on each pass, because it and its rows may appear
        // only after the coupons load.
        Harness.until(() -> m.findViewById(R.id.noOverdueListView) != null
                && MyOrderListActivityTest.row((ListView) m.findViewById(R.id.noOverdueListView), "苏宁易购") != null);
    }

    /** A coupon the user already holds is refused with the server's message. */
    @Test
    public void claimingTwiceGivesServersMessage() {
        String uid = Harness.loggedIn("getcoupon_twice", "secret1");
        // The coupon is claimed for the user directly on the backend, which makes the claim
        // through the app the second one.
        Harness.BACKEND.orders.claim(uid, "304", 0);
        GetCouponListActivity2 a = Harness.launch(GetCouponListActivity2.class);
        openDetail(a, "苏宁家电券").performClick();
        // The refusal is searched anywhere in the dialog's view tree, because it appears there as
        // a TextView and not as a toast.
        Harness.until(() -> MyOrderListActivityTest.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                TextView.class, "您已经领取过该优惠券了") != null);
    }

    /** Scrolls to the coupon of this name, taps it, and returns the claim button of its detail dialog. */
    static TextView openDetail(GetCouponListActivity2 a, String name) {
        ListView list = a.findViewById(R.id.listView);
        // Rows must exist before setSelection, or there is nothing to move to.
        Harness.until(() -> MyCouponActivity2Test.count(list) > 0);
        // Moving to position 5 brings rows further down into view before the coupon is looked for
        // by name.
        list.setSelection(5);
        Harness.until(() -> MyOrderListActivityTest.row(list, name) != null);
        MyOrderListActivityTest.row(list, name).findViewById(R.id.ll_item).performClick();
        // Both the dialog and its button are awaited, since the detail may be filled only after a
        // server answer.
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button) != null);
        return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button);
    }
}
