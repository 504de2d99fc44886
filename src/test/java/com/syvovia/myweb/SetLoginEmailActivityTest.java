/*
 * Covers SetLoginEmailActivity as the phone-binding step of the wx login. The first test marks a
 * package as installed, takes the activity the wx button starts and asks for an SMS code there. It
 * reads back the code the test backend recorded and confirms, then clears the session and checks
 * that a second wx login with the same identity goes straight in. The second test checks the
 * phone-length rule by the message in the activity's dialog.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.SetLoginEmailActivity;
import com.syvovia.myweb.util.CommonUtil;
import com.syvovia.myweb.view.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetLoginEmailActivityTest {

    /** A new WeChat identity binds a new phone by SMS code, is logged in, closes the login screens; its next login is direct. */
    @Test
    public void bindingAPhoneLogsInAndClosesTheLogin() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // From here on the package manager shadow reports this package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        LoginActivity login = Harness.launch(LoginActivity.class);
        login.findViewById(R.id.wx).performClick();
        Harness.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        SetLoginEmailActivity a = Harness.launch(SetLoginEmailActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.account_input)).setText("13800000006");
        a.findViewById(R.id.innerButton).performClick();
        // After one second of looper time the send button has become a resend countdown showing
        // 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(58)", ((TextView) a.findViewById(R.id.innerButton)).getText().toString());
        // The code is taken from the test backend, so the typed code is whatever it issued for
        // this number.
        Harness.until(() -> Harness.BACKEND.lastCode("13800000006") != null);
        ((EditText) a.findViewById(R.id.innerEditText)).setText(Harness.BACKEND.lastCode("13800000006"));
        a.findViewById(R.id.button).performClick();
        Harness.until(() -> AppApplication.isLogin);
        assertEquals(Harness.BACKEND.uidOf("13800000006"), AppApplication.uid);
        // Both the binding screen and the login screen finish, so the whole login flow closes
        // after binding.
        assertTrue(a.isFinishing());
        assertTrue(login.isFinishing());

        // Logging out first means the second wx login starts with no user, and no binding screen
        // is needed before isLogin turns true.
        CommonUtil.clearUserInfo(login);
        LoginActivity again = Harness.launch(LoginActivity.class);
        again.findViewById(R.id.wx).performClick();
        Harness.until(() -> AppApplication.isLogin);
        assertEquals(Harness.BACKEND.uidOf("13800000006"), AppApplication.uid);
    }

    @Test
    public void phoneMustHaveElevenDigits() {
        SetLoginEmailActivity a = Harness.launch(SetLoginEmailActivity.class);
        ((EditText) a.findViewById(R.id.account_input)).setText("1380000");
        ((EditText) a.findViewById(R.id.innerEditText)).setText("123456");
        a.findViewById(R.id.button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // simpleDialog is a private field, read by reflection to get at its message view.
        SimpleDialog dialog = ReflectionHelpers.getField(a, "simpleDialog");
        assertEquals("手机号格式错误~", dialog.getMsgView().getText().toString());
        // A well-formed code is typed, so the refusal comes from the seven-digit phone alone, and
        // no login happens.
        assertFalse(AppApplication.isLogin);
    }
}
