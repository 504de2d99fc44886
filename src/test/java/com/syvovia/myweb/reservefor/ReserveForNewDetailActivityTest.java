/*
 * Tests the new-user free item detail. open() launches the screen and waits for the product name
 * to show, which marks the detail as loaded. A logged-in user's first claim opens the item page
 * and a second claim shows the server's refusal in a dialog; a logged-out claim goes to login with
 * no dialog and AppApplication.intent left null.
 */
package com.syvovia.myweb.reservefor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.reservefor.ReserveForNewDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReserveForNewDetailActivityTest {

    private ReserveForNewDetailActivity open() {
        ReserveForNewDetailActivity a = Harness.launch(ReserveForNewDetailActivity.class);
        Harness.until(() -> ((TextView) a.findViewById(R.id.prodname)).getText().length() > 0);
        return a;
    }

    /** "免费领取" takes an eligible user on to the item; the next time the server's refusal shows. */
    @Test
    public void freeItemOncePerUser() {
        String uid = Harness.loggedIn("xr_taker", "secret1");
        ReserveForNewDetailActivity a = open();
        assertEquals("新人专享：抽纸 6 包", ((TextView) a.findViewById(R.id.prodname)).getText().toString());
        a.findViewById(R.id.buyBtn).performClick();
        ShadowActivity shadow = shadowOf(a);
        // The claim answers after a request, so the test peeks for the intent without consuming
        // it.
        Harness.until(() -> shadow.peekNextStartedActivity() != null);
        Intent item = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(Harness.BACKEND.BASE + "mweb/html/xinren/item.html?id=105919&uid=" + uid, item.getStringExtra("url"));

        // Lets one second pass on the main looper before the second claim.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.buyBtn).performClick();
        // The refusal arrives after a request, so the test waits until a dialog exists and is
        // showing.
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's tip view shows the server's refusal message.
        assertEquals("您已领取过新人免费商品，每位用户限领一次", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
    }

    /** Logged out, "免费领取" opens login and asks the server nothing. */
    @Test
    public void freeItemNeedsLogin() {
        ReserveForNewDetailActivity a = open();
        a.findViewById(R.id.buyBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Runs the queued main-thread work, so any dialog posted by the click would exist before
        // the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The logged-out claim leaves AppApplication.intent null.
        assertNull(AppApplication.intent);
    }
}
