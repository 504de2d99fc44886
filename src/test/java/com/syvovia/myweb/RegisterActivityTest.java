/*
 * Covers the register screen, opened the way the login screen's register button opens it. byPhone
 * is the shared path, which NewPeopleActivityTest also uses. It types the number and requests an
 * SMS code, then types the code the test backend recorded and a password. It submits and waits for
 * AppApplication.isLogin. Other tests cover e-mail mode, the image code the server can demand,
 * password length, the agreement tick and the agreement link. Some read the activity's private
 * fields through ReflectionHelpers, since that state is not visible in the layout.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.syvovia.myweb.activity.AuthorizeOrAgreementActivity;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.view.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** The register screen as the login screen's "register" opens it. */
    static RegisterActivity open() {
        LoginActivity login = Harness.launch(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        // Going through login gives the screen the same intent the login screen builds.
        return Harness.launch(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
    }

    static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Registers this phone with the SMS code the server sent and a password; waits until logged in. */
    static void byPhone(RegisterActivity a, String mobile) {
        type(a, R.id.editText1, mobile);
        a.findViewById(R.id.innerButton).performClick();
        // The SMS code is sent by an asynchronous request; until the backend has recorded one for
        // this number there is nothing to type.
        Harness.until(() -> Harness.BACKEND.lastCode(mobile) != null);
        type(a, R.id.innerEditText, Harness.BACKEND.lastCode(mobile));
        type(a, R.id.editText2, "secret8");
        a.findViewById(R.id.button).performClick();
        // Registration also logs the user in, so isLogin turning true marks the end of the flow.
        Harness.until(() -> AppApplication.isLogin);
    }

    /** Registration by phone: SMS code from the server, password, "注册成功", logged in as the new account. */
    @Test
    public void registerByPhone() {
        RegisterActivity a = open();
        byPhone(a, "13900000008");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Harness.BACKEND.uidOf("13900000008"), AppApplication.uid);
        // After a successful registration the screen finishes itself.
        assertTrue(a.isFinishing());
    }

    /** Registration by e-mail: a malformed address opens "帐号格式不正确"; a good one registers. */
    @Test
    public void registerByEmail() {
        RegisterActivity a = open();
        // Switches editText1 to take an e-mail address instead of a phone number.
        a.findViewById(R.id.rb_email).performClick();
        type(a, R.id.editText1, "reg.example.com");
        type(a, R.id.editText2, "secret8");
        a.findViewById(R.id.button).performClick();
        // A bad format opens a DialogActivity with the text in its msg extra, not a toast.
        Intent dialog = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("帐号格式不正确", dialog.getStringExtra("msg"));
        type(a, R.id.editText1, "reg@example.com");
        type(a, R.id.editText2, "secret8");
        a.findViewById(R.id.button).performClick();
        Harness.until(() -> AppApplication.isLogin);
        assertEquals(Harness.BACKEND.uidOf("reg@example.com"), AppApplication.uid);
    }

    @Test
    public void imageCodeWhenTheServerAsks() {
        // Makes the shared backend demand an image code; the finally block turns this off again
        // for later tests.
        Harness.BACKEND.accounts.askImageCode(true);
        try {
            RegisterActivity a = open();
            // isShowVerifyCode is private state that becomes true once the screen learns the
            // server wants an image code.
            Harness.until(() -> ReflectionHelpers.getField(a, "isShowVerifyCode"));
            // dt is the key the screen sent with its image-code request; the backend stores the
            // generated code under it, so the test can read the right one.
            long dt = ReflectionHelpers.getField(a, "dt");
            Harness.until(() -> Harness.BACKEND.accounts.imageCode(dt) != null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_code).getVisibility());
            type(a, R.id.editText1, "13900000009");
            a.findViewById(R.id.innerButton).performClick();
            // Requesting the SMS code before the image code is typed is refused with a toast.
            assertEquals("请先输入图片验证码", ShadowToast.getTextOfLatestToast());
            type(a, R.id.codeEditText, Harness.BACKEND.accounts.imageCode(dt));
            a.findViewById(R.id.innerButton).performClick();
            // With the right image code, the SMS code request goes through.
            Harness.until(() -> Harness.BACKEND.lastCode("13900000009") != null);
        } finally {
            Harness.BACKEND.accounts.askImageCode(false);
        }
    }

    @Test
    public void passwordMustHaveSixToTwentyCharacters() {
        RegisterActivity a = open();
        a.findViewById(R.id.rb_email).performClick();
        type(a, R.id.editText1, "short@example.com");
        // Five characters, one below the six-character minimum the message states.
        type(a, R.id.editText2, "12345");
        a.findViewById(R.id.button).performClick();
        SimpleDialog dialog = ReflectionHelpers.getField(a, "simpleDialog");
        assertEquals("输入的密码不合规范，请输入6-20位的密码", dialog.getMsgView().getText().toString());
        // No account was created for the rejected attempt.
        assertNull(Harness.BACKEND.uidOf("short@example.com"));
    }

    @Test
    public void agreementMustBeTicked() {
        RegisterActivity a = open();
        a.findViewById(R.id.rb_email).performClick();
        type(a, R.id.editText1, "agree@example.com");
        type(a, R.id.editText2, "secret8");
        View button = a.findViewById(R.id.button);
        assertTrue(button.isEnabled());
        // getCurrent gives the drawable for the button's current state; its color is kept to
        // compare after unticking.
        int on = ((ColorDrawable) button.getBackground().getCurrent()).getColor();
        // The tick starts on, since the button was enabled above; tapping img clears it.
        a.findViewById(R.id.img).performClick();
        assertFalse(button.isEnabled());
        assertNotEquals(on, ((ColorDrawable) button.getBackground().getCurrent()).getColor());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegisterActivity a = open();
        a.findViewById(R.id.protocol).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the started screen is checked, not its extras.
        assertEquals(AuthorizeOrAgreementActivity.class.getName(), next.getComponent().getClassName());
    }
}
