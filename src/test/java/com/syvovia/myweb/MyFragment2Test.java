/*
 * Drives the Main activity's fifth bottom tab (index 4, the My tab) against the test backend. The
 * first test sets balances, opens the tab and checks the figures shown. It then changes the
 * backend and sends a fake pull-to-refresh gesture so the tab re-reads them. The second test
 * starts logged out and shows the tab tap bounced back to the first tab while a login screen is
 * started. It logs in there and feeds a result back to Main, which then selects My.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFragment2Test {

    /**
     * Reads the current text of a TextView in Main by id; a view of another type fails with a cast
     * error.
     */
    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The My tab shows the logged-in user's name, level, cash, points, shells and unread dot; a pull re-reads them. */
    @Test
    public void myTabShowsTheUserAndRefreshes() {
        String uid = Harness.loggedIn("my_user", "secret1");
        // The arguments end up as cash, jfbTv, beikeTv and the unread count: 12.5 is shown as
        // "12.50" with two decimals, and 2 unread messages make the dot visible.
        Harness.BACKEND.accounts.setBalances(uid, 12.5, 30, 1200, 2);
        Main main = Harness.launch(Main.class);
        ((RadioGroup) main.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        Harness.until(() -> "my_user".equals(text(main, R.id.accountNameTv)));
        assertEquals("黄金会员", text(main, R.id.vipTv));
        assertEquals("12.50", text(main, R.id.cashTv));
        assertEquals("30", text(main, R.id.jfbTv));
        assertEquals("1200", text(main, R.id.beikeTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.newMsgDotV).getVisibility());

        Harness.BACKEND.accounts.setBalances(uid, 20, 30, 1200, 0);
        View pull = main.findViewById(R.id.refresh_view);
        // One gesture made of four events sharing down time t: down at y 50, moves to 150 then
        // 900, up at 900, so the view sees a single drag long enough to trigger a refresh.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
        Harness.until(() -> "20.00".equals(text(main, R.id.cashTv)));
        // The refresh read an unread count of 0, so the dot is now hidden.
        assertEquals(View.GONE, main.findViewById(R.id.newMsgDotV).getVisibility());
    }

    /** The My tab's login gate: logged out, it opens the login first; back from a login, Main shows My. */
    @Test
    public void loggedOutMyTabAsksForLoginFirst() {
        Harness.BACKEND.register("my_gate", "secret1");
        Main main = Harness.launch(Main.class);
        RadioGroup tabs = main.findViewById(R.id.bottomBar);
        tabs.getChildAt(4).performClick();
        // While logged out the tap does not switch tabs, so the checked tab stays on the first
        // one.
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Harness.launch(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.account_input)).setText("my_gate");
        ((EditText) login.findViewById(R.id.pwd_input)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        Harness.until(() -> AppApplication.isLogin);
        // The result code is RESULT_CANCELED, yet the assertion below expects My selected once
        // isLogin has become true.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        assertEquals(tabs.getChildAt(4).getId(), tabs.getCheckedRadioButtonId());
        Harness.until(() -> "my_gate".equals(text(main, R.id.accountNameTv)));
    }
}
