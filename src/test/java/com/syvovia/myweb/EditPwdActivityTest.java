/*
 * Robolectric test of the password editor, launched directly for a registered user. It types an
 * old password and two differing new ones, submits, and checks the mismatch toast and that the
 * screen stays open.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvovia.myweb.activity.myaccount.EditPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest {

    /** A repeated password that differs from the new one is refused and the screen stays. */
    @Test
    public void passwordsMustMatch() {
        AccountSteps.user("editpwd_mismatch", "13760060113", null);
        EditPwdActivity e = Harness.launch(EditPwdActivity.class);
        AccountSteps.type(e, R.id.oldPwd, "secret1");
        AccountSteps.type(e, R.id.newPwd, "secret2");
        AccountSteps.type(e, R.id.confirmPwd, "secret3");
        e.findViewById(R.id.submit).performClick();
        assertEquals("两次输入密码不同,请重新输入", ShadowToast.getTextOfLatestToast());
        // isFinishing turns true once finish() has been called, so false here means the refusal
        // left the editor in place.
        assertFalse(e.isFinishing());
    }
}
