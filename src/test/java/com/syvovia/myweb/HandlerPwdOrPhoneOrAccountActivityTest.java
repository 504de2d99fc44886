/*
 * Robolectric tests of the account-security flows that run through
 * HandlerPwdOrPhoneOrAccountActivity: changing the password, changing the phone with or without
 * the old phone, binding a real name, and binding or changing an e-mail address. Each test creates
 * a user through AccountSteps, opens the security overview, taps a row and walks the steps. next
 * reads the activity the previous screen started, and code fetches and enters the verification
 * code for the given phone or address. Most tests end by reopening the overview and reading the
 * row title, so each change is checked where the user sees it.
 */
package com.syvovia.myweb;

import static com.syvovia.myweb.AccountSteps.code;
import static com.syvovia.myweb.AccountSteps.next;
import static com.syvovia.myweb.AccountSteps.overview;
import static com.syvovia.myweb.AccountSteps.text;
import static com.syvovia.myweb.AccountSteps.title;
import static com.syvovia.myweb.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syvovia.myweb.activity.myaccount.AccountSecurityActivity;
import com.syvovia.myweb.activity.myaccount.BindPhoneOrNameSuccessActivity;
import com.syvovia.myweb.activity.myaccount.EditPwdActivity;
import com.syvovia.myweb.activity.myaccount.HandlerPwdOrPhoneOrAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandlerPwdOrPhoneOrAccountActivityTest {

    /** From a security row to its first step. */
    private static HandlerPwdOrPhoneOrAccountActivity open(int row) {
        // A fresh overview is built for each flow, so every flow starts from the security rows.
        AccountSecurityActivity a = overview();
        a.findViewById(row).performClick();
        return next(a, HandlerPwdOrPhoneOrAccountActivity.class);
    }

    /**
     * A step forward taps the given view and returns the handler screen that the tap started.
     */
    private static HandlerPwdOrPhoneOrAccountActivity step(HandlerPwdOrPhoneOrAccountActivity h, int view) {
        h.findViewById(view).performClick();
        return next(h, HandlerPwdOrPhoneOrAccountActivity.class);
    }

    /** SMS step, then the new password; both screens close, the old password no longer holds and the new one does. */
    @Test
    public void changePassword() {
        String uid = AccountSteps.user("pwd_user", "13760060013", null);
        HandlerPwdOrPhoneOrAccountActivity h = open(R.id.editPwd);
        // The code is sent to the account's own phone, so the number must be the one given to user
        // above.
        code(h, "13760060013");
        h.findViewById(R.id.nextStep).performClick();
        EditPwdActivity e = next(h, EditPwdActivity.class);
        type(e, R.id.oldPwd, "secret1");
        type(e, R.id.newPwd, "secret2");
        type(e, R.id.confirmPwd, "secret2");
        e.findViewById(R.id.submit).performClick();
        // The password editor and the SMS step it came from must both finish.
        Harness.until(() -> e.isFinishing() && h.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The backend compares passwords itself, so the change is proved on the server and not
        // only by the toast.
        assertFalse(Harness.BACKEND.security.passwordIs(uid, "secret1"));
        assertTrue(Harness.BACKEND.security.passwordIs(uid, "secret2"));
    }

    /** The old phone receives a code, then the new one; the overview shows the new phone. */
    @Test
    public void changePhoneOldPhoneReceives() {
        AccountSteps.user("phone_user", "13760060151", null);
        // On the phone row, cardPros picks the path where the old phone still receives a code.
        HandlerPwdOrPhoneOrAccountActivity old = step(open(R.id.editPhone), R.id.cardPros);
        code(old, "13760060151");
        // The next handler step asks for the new number, and its code goes to that number.
        HandlerPwdOrPhoneOrAccountActivity h = step(old, R.id.nextStep);
        type(h, R.id.editText1, "13760060152");
        code(h, "13760060152");
        h.findViewById(R.id.nextStep).performClick();
        assertEquals("您已成功修改手机", text(next(h, BindPhoneOrNameSuccessActivity.class), R.id.tip));
        // The first, old-phone step has to close as well.
        Harness.until(old::isFinishing);
        // The overview masks the middle of the number: an 11-digit number shows its first 3 and
        // last 4 digits around ****.
        assertEquals("修改绑定手机(137****0152)", title(overview(), R.id.editPhone));
    }

    /** The old phone can't receive: the new phone's code and two ID photos go up to editUserMobileCheck.do. */
    @Test
    public void changePhoneWithIdPhotos() {
        AccountSteps.user("phone_photos", "13760060153", null);
        // cardCons picks the path for an old phone that can't receive; a single step then takes
        // the new number, its code and two photos.
        HandlerPwdOrPhoneOrAccountActivity h = step(open(R.id.editPhone), R.id.cardCons);
        type(h, R.id.editText1, "13760060154");
        code(h, "13760060154");
        // The two card views serve here as the two photo slots, filled by AccountSteps.photo.
        AccountSteps.photo(h, h.findViewById(R.id.cardPros));
        AccountSteps.photo(h, h.findViewById(R.id.cardCons));
        h.findViewById(R.id.nextStep).performClick();
        BindPhoneOrNameSuccessActivity s = next(h, BindPhoneOrNameSuccessActivity.class);
        // On this path the tip also names the new number, unlike the path through the old phone.
        assertEquals("您已成功修改手机，新手机号：13760060154", text(s, R.id.tip));
        assertEquals("修改绑定手机(137****0154)", title(overview(), R.id.editPhone));
    }

    /** SMS step, then name and ID number; the overview gets result 778 and shows the name. */
    @Test
    public void bindRealName() {
        AccountSteps.user("realname_user", "13760060016", null);
        HandlerPwdOrPhoneOrAccountActivity h = open(R.id.editRealname);
        code(h, "13760060016");
        HandlerPwdOrPhoneOrAccountActivity f = step(h, R.id.nextStep);
        type(f, R.id.editText1, "张三");
        type(f, R.id.editText2, "11010119900101123X");
        f.findViewById(R.id.nextStep).performClick();
        assertEquals("张三", text(next(f, BindPhoneOrNameSuccessActivity.class), R.id.phone));
        Harness.until(h::isFinishing);
        // The real-name flow hands result 778 back to the overview; the e-mail flow below uses
        // 779.
        assertEquals(778, shadowOf(h).getResultCode());
        assertEquals("修改真实姓名(张三)", title(overview(), R.id.editRealname));
    }

    /** An ID number of another length than 8, 15 or 18 is refused before any request. */
    @Test
    public void idNumberLengthChecked() {
        // The action extra launches straight into the final name step and skips the SMS step, so
        // only the local length check runs.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HandlerPwdOrPhoneOrAccountActivity.class).putExtra("action", "finalBindName");
        HandlerPwdOrPhoneOrAccountActivity f = Harness.launch(HandlerPwdOrPhoneOrAccountActivity.class, i);
        type(f, R.id.editText1, "张三");
        // 10 characters match none of the allowed lengths; the toast is read at once, with no
        // Harness.until.
        type(f, R.id.editText2, "1101011990");
        f.findViewById(R.id.nextStep).performClick();
        assertEquals("身份证号长度不正确,请重新输入", ShadowToast.getTextOfLatestToast());
    }

    /** A first e-mail address, confirmed with the code mailed to it; result 779 and the overview shows it. */
    @Test
    public void bindEmail() {
        // This user has neither a phone nor an e-mail, so the e-mail row leads to binding a first
        // address.
        AccountSteps.user("email_user", null, null);
        HandlerPwdOrPhoneOrAccountActivity h = open(R.id.editEmail);
        type(h, R.id.editText1, "first@example.com");
        code(h, "first@example.com");
        // The test waits for tip_email to show before it goes on to nextStep.
        Harness.until(() -> h.findViewById(R.id.tip_email).getVisibility() == View.VISIBLE);
        h.findViewById(R.id.nextStep).performClick();
        assertEquals("first@example.com", text(next(h, BindPhoneOrNameSuccessActivity.class), R.id.phone));
        // The result code is set on the first handler step, which sent the address's code.
        assertEquals(779, shadowOf(h).getResultCode());
        assertEquals("修改绑定邮箱(first@example.com)", title(overview(), R.id.editEmail));
    }

    /** The old address receives a code, then the new one; the overview shows the new address. */
    @Test
    public void changeEmail() {
        AccountSteps.user("email_change", null, "oldmail@example.com");
        // With an address already bound, cardPros leads to the step that first mails a code to the
        // old address.
        HandlerPwdOrPhoneOrAccountActivity old = step(open(R.id.editEmail), R.id.cardPros);
        code(old, "oldmail@example.com");
        HandlerPwdOrPhoneOrAccountActivity h = step(old, R.id.nextStep);
        type(h, R.id.editText1, "newmail@example.com");
        code(h, "newmail@example.com");
        h.findViewById(R.id.nextStep).performClick();
        assertEquals("newmail@example.com", text(next(h, BindPhoneOrNameSuccessActivity.class), R.id.phone));
        Harness.until(old::isFinishing);
        assertEquals("修改绑定邮箱(newmail@example.com)", title(overview(), R.id.editEmail));
    }
}
