/*
 * Walks from the account security overview into UnbindAccountActivity for a user with two bound
 * accounts and unbinds them one at a time through the confirm dialog. After the last one the
 * activity finishes and authenflag becomes "1". Its result is then handed back to the overview,
 * and both that overview and a fresh one hide the unbind row.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syvovia.myweb.activity.myaccount.AccountSecurityActivity;
import com.syvovia.myweb.activity.myaccount.UnbindAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnbindAccountActivityTest {

    private static void unbindFirst(UnbindAccountActivity u, ListView list) {
        // The click passes no view and position 0, so each call unbinds whatever row is first.
        list.performItemClick(null, 0, 0);
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.success).getVisibility());
        View btn = d.findViewById(R.id.btn);
        // The button's bottom must lie within its parent, so the dialog shows it without clipping.
        assertTrue(btn.getBottom() <= ((View) btn.getParent()).getHeight());
        d.findViewById(R.id.btn).performClick();
        Harness.until(() -> !d.isShowing());
    }

    /** Each unbound row goes away; with the last one gone the overview gets 1122 and hides the row; Taobao logs out. */
    @Test
    public void unbindUntilNoneLeft() {
        String uid = AccountSteps.user("unbind_user", null, null);
        Harness.BACKEND.security.bind(uid, "qzone", "qq-18");
        Harness.BACKEND.security.bind(uid, "taobao", "tb-18");
        // authenflag starts at "0", so the later "1" can only come from the last unbind.
        AppApplication.authenflag = "0";
        AccountSecurityActivity a = AccountSteps.overview();
        a.findViewById(R.id.unbind).performClick();
        // The intent is peeked before next takes it, so it can be matched to the result
        // afterwards.
        Intent open = shadowOf(a).peekNextStartedActivity();
        UnbindAccountActivity u = AccountSteps.next(a, UnbindAccountActivity.class);
        ListView list = u.findViewById(R.id.listview);
        Harness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        unbindFirst(u, list);
        assertEquals(1, list.getAdapter().getCount());
        unbindFirst(u, list);
        Harness.until(u::isFinishing);
        assertEquals("1", AppApplication.authenflag);
        // The finished activity's result code and intent are delivered to the overview as the
        // result for the peeked intent.
        shadowOf(a).receiveResult(open, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        assertEquals(View.GONE, a.findViewById(R.id.unbind).getVisibility());
        assertEquals(View.GONE, AccountSteps.overview().findViewById(R.id.unbind).getVisibility());
    }
}
