/*
 * Drives RequireReviewActivity in a Robolectric-run, logged-in session. The first test fills in a
 * request for a cancelled order and attaches a gallery image, which comes back first as a pick
 * result and then as a crop result. It then commits the form and checks the order both in the
 * app's order list and in the backend's stored order. The second test commits the form again and
 * again, reading the toast after each try, which fixes the order in which the activity checks its
 * fields.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syvovia.myweb.activity.order.RequireReviewActivity;
import com.syvovia.myweb.model.MyOrder2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequireReviewActivityTest {

    /** A cancelled order's review request, with a description and a screenshot from the gallery, is sent and taken. */
    @Test
    public void reviewRequestWithScreenshotIsTaken() {
        String uid = Harness.loggedIn("review_user", "secret1");
        RequireReviewActivity a = launch(uid, "2025060819935502");
        // A checked rb_use2 is the sign the test takes that the order has loaded, so fields are
        // only typed after it; both tests wait on it.
        Harness.until(() -> ((RadioButton) a.findViewById(R.id.rb_use2)).isChecked());
        ((EditText) a.findViewById(R.id.et_orderDetail)).setText("已确认收货，订单却被取消");
        a.findViewById(R.id.text_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery).performClick();
        // The gallery result must be answered before the crop request appears, because the
        // activity only starts the crop once it has the picked content URI.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // A 40 by 40 ARGB bitmap is enough for the commit below to go through as a screenshot.
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The crop result hands the image back as a Bitmap in the "data" extra, not as a URI.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        a.findViewById(R.id.commit).performClick();
        Harness.until(a::isFinishing);
        assertEquals("复查申请已提交，请耐心等待审核", ShadowToast.getTextOfLatestToast());
        // Both the app-side order list and the raw stored order JSON are checked, so a commit that
        // changed only one side would fail.
        MyOrder2 o = MyOrderListActivityTest.order(uid, "2025060819935502");
        assertEquals("1", o.fhflag);
        assertTrue(Harness.BACKEND.orders.order(uid, "2025060819935502").contains("\"explain\":\"已确认收货，订单却被取消\""));
    }

    /** The coupon amount is required once a coupon is said used, then the description, then a screenshot. */
    @Test
    public void amountDescriptionAndScreenshotRequired() {
        String uid = Harness.loggedIn("review_required", "secret1");
        RequireReviewActivity a = launch(uid, "SN20250602117380");
        Harness.until(() -> ((RadioButton) a.findViewById(R.id.rb_use2)).isChecked());
        // Choosing rb_use1 makes the coupon amount required, so the first commit stops on it
        // before the description is looked at.
        a.findViewById(R.id.rb_use1).performClick();
        a.findViewById(R.id.commit).performClick();
        assertEquals("请填写使用的优惠券金额", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_couponCount)).setText("5");
        a.findViewById(R.id.commit).performClick();
        assertEquals("请填写订单情况描述", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_orderDetail)).setText("用了5元店铺券");
        a.findViewById(R.id.commit).performClick();
        assertEquals("请选择订单截图", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks up the order by number in this user's list and passes its id, not its number, so the
     * order must exist for that user.
     */
    static RequireReviewActivity launch(String uid, String orderno) {
        // as the order row's 申请复查 button (MyOrderListAdapter) builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequireReviewActivity.class)
                .putExtra("orderid", MyOrderListActivityTest.order(uid, orderno).id);
        return Harness.launch(RequireReviewActivity.class, intent);
    }
}
