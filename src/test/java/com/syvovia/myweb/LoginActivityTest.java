/*
 * Robolectric tests of the login screen against the fake backend, where accounts are registered
 * before they are typed in. typed launches a fresh screen and fills both fields without pressing
 * login, so each test chooses its own click. The tests cover the login gate replaying a parked
 * intent, a refused password, a blank password and the reset-password page. They also cover a new
 * Weibo identity moving on to phone binding.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.MoreActivity;
import com.syvovia.myweb.activity.SetLoginEmailActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Only fills the two inputs; login is left unpressed.
     */
    static LoginActivity typed(String name, String password) {
        LoginActivity a = Harness.launch(LoginActivity.class);
        ((EditText) a.findViewById(R.id.account_input)).setText(name);
        ((EditText) a.findViewById(R.id.pwd_input)).setText(password);
        return a;
    }

    /** Through the login gate: a screen behind it opens the login, which logs in and replays the parked intent. */
    @Test
    public void loginReplaysTheParkedIntent() {
        MoreActivity more = Harness.launch(MoreActivity.class);
        // Nobody is logged in, so clicking the view with id 1 starts the login screen instead of
        // its target.
        more.findViewById(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // register returns the account, with the uid at index 0 and the safe value at index 1, as
        // compared below.
        String[] account = Harness.BACKEND.register("login_user", "secret1");
        LoginActivity a = typed("login_user", "secret1");
        a.findViewById(R.id.login).performClick();
        // Login replies asynchronously, so the test waits for the flag before reading uid and
        // safe.
        Harness.until(() -> AppApplication.isLogin);
        assertEquals(account[0], AppApplication.uid);
        assertEquals(account[1], AppApplication.safe);
        // After login the next started screen is the parked target (cash history with isCash set),
        // not another login screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CashAndJfbHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCash", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Harness.BACKEND.register("login_wrong", "secret1");
        LoginActivity a = typed("login_wrong", "secret2");
        a.findViewById(R.id.login).performClick();
        // The refusal arrives asynchronously as a toast, so the test waits for its exact text.
        Harness.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppApplication.isLogin);
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyPasswordOpensTheDialog() {
        // A whitespace-only password counts as empty.
        LoginActivity a = typed("someone", "  ");
        a.findViewById(R.id.login).performClick();
        // No wait is needed: the dialog starts on the click itself, before any network call.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("帐号或密码不能为空", next.getStringExtra("msg"));
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        LoginActivity a = Harness.launch(LoginActivity.class);
        a.findViewById(R.id.findpwd).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConstanValue.RESET_PWD, next.getStringExtra("url"));
    }

    /** A new Weibo identity goes on to bind a phone with the server's sign; a known one logs in (SetLoginEmailActivityTest). */
    @Test
    public void newThirdPartyIdentityGoesOnToBindAPhone() {
        LoginActivity a = Harness.launch(LoginActivity.class);
        a.findViewById(R.id.xlwb).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SetLoginEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("weibo", next.getStringExtra("fromsite"));
        assertNotNull(next.getStringExtra("sign"));
        // Binding is still pending, so the user is not logged in yet.
        assertFalse(AppApplication.isLogin);
    }
}
