/*
 * The item with id 8 on the More screen clears the account's Taobao authorisation on the backend.
 * The test binds a Taobao identity and sets authenflag to "0". It then checks the confirmation
 * dialog's message and that authenflag becomes "1". A second click then only toasts that Taobao is
 * not authorised.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTaobaoTest {

    /** The More item clears the account's Taobao authorisation, logs Taobao out and offers to go shopping. */
    @Test
    public void clearTaobaoAuthorisation() {
        String uid = AccountSteps.user("taobao_user", null, null);
        Harness.BACKEND.security.bind(uid, "taobao", "tb-19");
        // "0" is the state in which clearing is offered; after a successful clear the flag reads
        // "1".
        AppApplication.authenflag = "0";
        MoreActivity m = Harness.launch(MoreActivity.class);
        m.findViewById(8).performClick();
        // Clearing is asynchronous, so the test waits for the dialog to appear.
        Harness.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d.getWindow().getDecorView()).innerText().contains("清除成功，您现在去淘宝购物会提醒您用新账户登录。"));
        assertEquals("1", AppApplication.authenflag);
        m.findViewById(8).performClick();
        // With the flag now "1", the same item refuses with a toast instead of calling the backend
        // again.
        Harness.until(() -> "您还未授权淘宝登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
