/*
 * Robolectric test that follows a QQ login through the phone screen into binding an existing
 * account. It then checks AppApplication's login state and that all three screens close.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvovia.myweb.activity.BindAccountActivity;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.SetLoginEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {

    /** A new QQ identity is bound to an existing account by its name and password, which logs in and closes the login. */
    @Test
    public void bindingAnExistingAccountLogsIn() {
        // register returns an array whose first element is the new account's uid, which is
        // compared after the login.
        String[] account = Harness.BACKEND.register("bind_user", "secret1");
        LoginActivity login = Harness.launch(LoginActivity.class);
        login.findViewById(R.id.qq).performClick();
        // The QQ tap starts its next screen asynchronously, so the test peeks until an intent is
        // queued and only then takes it.
        Harness.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        SetLoginEmailActivity phone = Harness.launch(SetLoginEmailActivity.class, shadowOf(login).getNextStartedActivity());
        phone.findViewById(R.id.bindAccount).performClick();
        Intent next = shadowOf(phone).getNextStartedActivity();
        // The bind screen receives "qzone" as fromsite.
        assertEquals("qzone", next.getStringExtra("fromsite"));
        BindAccountActivity a = Harness.launch(BindAccountActivity.class, next);
        ((EditText) a.findViewById(R.id.account_input)).setText("bind_user");
        ((EditText) a.findViewById(R.id.pwd_input)).setText("secret1");
        a.findViewById(R.id.login).performClick();
        // The test waits on the static login flag, then checks that the uid matches and that all
        // three activities are finishing.
        Harness.until(() -> AppApplication.isLogin);
        assertEquals(account[0], AppApplication.uid);
        assertTrue(a.isFinishing());
        assertTrue(phone.isFinishing());
        assertTrue(login.isFinishing());
    }
}
