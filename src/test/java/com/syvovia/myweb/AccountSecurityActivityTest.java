/*
 * Robolectric tests of the account security screen, run against Harness.BACKEND. Each test creates
 * its own user through AccountSteps and opens the overview once its rows have loaded. The tests
 * then check the row titles or the action extra of the screen a tap starts. bindPhone follows the
 * chain through the binding and success screens and hands the result back by hand. The
 * picture-code test turns the backend's image-code requirement on for itself only.
 */
package com.syvovia.myweb;

import static com.syvovia.myweb.AccountSteps.next;
import static com.syvovia.myweb.AccountSteps.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovia.myweb.activity.myaccount.AccountSecurityActivity;
import com.syvovia.myweb.activity.myaccount.BindPhoneOrNameSuccessActivity;
import com.syvovia.myweb.activity.myaccount.HandlerPwdOrPhoneOrAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {

    /** The rows are titled from the account's state, and the unbind row shows only with a binding. */
    @Test
    public void rowsTitledFromServer() {
        // The phone shows in its row title with only its first three and last four digits; the one
        // weibo binding gives the unbind row a count of 1.
        String uid = AccountSteps.user("security_user", "13760060012", null);
        Harness.BACKEND.security.bind(uid, "weibo", "wb-12");
        AccountSecurityActivity a = AccountSteps.overview();
        assertEquals("修改绑定手机(137****0012)", title(a, R.id.editPhone));
        assertEquals("绑定真实姓名", title(a, R.id.editRealname));
        assertEquals("绑定邮箱", title(a, R.id.editEmail));
        assertEquals("账号绑定设置(1)", title(a, R.id.unbind));
        a.findViewById(R.id.editPhone).performClick();
        assertEquals("editPhone", shadowOf(a).getNextStartedActivity().getStringExtra("action"));
    }

    /** Without a phone the password row asks for one first; without a real name the account row asks for it. */
    @Test
    public void phoneThenNameRequiredFirst() {
        AccountSteps.user("security_nophone", null, null);
        AccountSecurityActivity a = AccountSteps.overview();
        a.findViewById(R.id.editPwd).performClick();
        assertEquals("toBindPhone", shadowOf(a).getNextStartedActivity().getStringExtra("action"));
        // A second user, with a phone but no real name, is logged in and its profile reloaded, so
        // the same kind of click now reaches the name step.
        AccountSteps.user("security_noname", "13760060112", null);
        AccountSecurityActivity b = AccountSteps.overview();
        b.findViewById(R.id.editDrawcash).performClick();
        assertEquals("toBindName", shadowOf(b).getNextStartedActivity().getStringExtra("action"));
    }

    /** A first phone is bound with the SMS code sent to it; the overview gets result 777 and shows the phone. */
    @Test
    public void bindPhone() {
        AccountSteps.user("bindphone_user", null, null);
        AccountSecurityActivity a = AccountSteps.overview();
        a.findViewById(R.id.editPhone).performClick();
        // Peeked rather than taken, because next() consumes the intent and receiveResult below
        // must be given the request it answers.
        Intent bind = shadowOf(a).peekNextStartedActivity();
        HandlerPwdOrPhoneOrAccountActivity h = next(a, HandlerPwdOrPhoneOrAccountActivity.class);
        AccountSteps.type(h, R.id.editText1, "13760060014");
        // The SMS code goes to the number just typed, since this user has no bound phone.
        AccountSteps.code(h, "13760060014");
        h.findViewById(R.id.nextStep).performClick();
        BindPhoneOrNameSuccessActivity s = next(h, BindPhoneOrNameSuccessActivity.class);
        assertEquals("13760060014", AccountSteps.text(s, R.id.phone));
        // Delivers the binding screen's result code and intent to the overview as if it had
        // closed.
        shadowOf(a).receiveResult(bind, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
        // The open overview only swaps the title, without the masked number; a freshly loaded
        // overview shows the new phone.
        assertEquals("修改绑定手机", title(a, R.id.editPhone));
        assertEquals("修改绑定手机(137****0014)", title(AccountSteps.overview(), R.id.editPhone));
    }

    /** When the server asks for the picture code, a wrong one sends no SMS and shows a new picture, whose code does. */
    @Test
    public void wrongPictureCodeIsRefused() {
        AccountSteps.user("bindphone_picture", null, null);
        // Turned off again in finally, since BACKEND is shared by every test and the others expect
        // no picture code.
        Harness.BACKEND.accounts.askImageCode(true);
        try {
            AccountSecurityActivity a = AccountSteps.overview();
            a.findViewById(R.id.editPhone).performClick();
            HandlerPwdOrPhoneOrAccountActivity h = next(a, HandlerPwdOrPhoneOrAccountActivity.class);
            // Waits until the backend has issued a picture code for the screen's dt value, read by
            // reflection on each check.
            Harness.until(() -> Harness.BACKEND.accounts.imageCode(ReflectionHelpers.<Long>getField(h, "dt")) != null);
            long dt = ReflectionHelpers.getField(h, "dt");
            AccountSteps.type(h, R.id.editText1, "13760060114");
            // Types whichever of 0000 and 1111 differs from the real code, so this attempt is
            // always wrong.
            AccountSteps.type(h, R.id.codeEditText, "0000".equals(Harness.BACKEND.accounts.imageCode(dt)) ? "1111" : "0000");
            h.findViewById(R.id.innerButton).performClick();
            Harness.until(() -> "请正确输入图片验证码".equals(ShadowToast.getTextOfLatestToast()));
            // The field is read afresh instead of reusing dt, so the code typed matches the
            // picture now shown.
            Harness.until(() -> Harness.BACKEND.accounts.imageCode(ReflectionHelpers.<Long>getField(h, "dt")) != null);
            AccountSteps.type(h, R.id.codeEditText, Harness.BACKEND.accounts.imageCode(ReflectionHelpers.<Long>getField(h, "dt")));
            // code() then waits for a fresh SMS code to this number, this time with the correct
            // picture code in the field.
            AccountSteps.code(h, "13760060114");
        } finally {
            Harness.BACKEND.accounts.askImageCode(false);
        }
    }
}
