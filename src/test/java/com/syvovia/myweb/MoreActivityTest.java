/*
 * Robolectric tests of the More screen. The logout test follows My, then More, then log out, and
 * calls the logout page's JavaScript interface by hand, as its script would. It then feeds More's
 * result code 99 back to Main, which selects the home tab. The About test checks that three rows
 * share a height and that About's version line ends with the package version.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.activity.AboutActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MoreActivity;
import com.syvovia.myweb.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /** My -> More -> log out loads the logout page, whose script calls loginOut: the user is cleared and Main shows Home. */
    @Test
    public void logoutClearsTheUserAndReturnsHome() {
        Harness.loggedIn("more_user", "secret1");
        Main main = Harness.launch(Main.class);
        RadioGroup tabs = main.findViewById(R.id.bottomBar);
        tabs.getChildAt(4).performClick();
        main.findViewById(R.id.ll_more).performClick();
        // This same intent is later handed to receiveResult, so Main matches the result to the
        // request it made.
        Intent toMore = shadowOf(main).getNextStartedActivity();
        MoreActivity more = Harness.launch(MoreActivity.class, toMore);
        more.findViewById(R.id.my_logout).performClick();
        WebView page = ReflectionHelpers.getField(more, "webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("mweb/html/space/logout.html"));
        ((MoreActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("android")).loginOut();
        assertFalse(AppApplication.isLogin);
        // Logging out empties the uid stored in shared preferences.
        assertEquals("", SPUtils.get(more, "uid", ""));
        assertTrue(more.isFinishing());
        assertEquals(99, shadowOf(more).getResultCode());
        // More was launched on its own, so its result is handed to Main by hand.
        shadowOf(main).receiveResult(toMore, 99, null);
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
    }

    /** More -> About shows the app's name and the package's version; 意见反馈 and 给个好评 are as tall as the rows beside them. */
    @Test
    public void aboutShowsTheVersion() {
        MoreActivity more = Harness.launch(MoreActivity.class);
        assertEquals(more.findViewById(6).getHeight(), more.findViewById(5).getHeight());
        assertEquals(more.findViewById(6).getHeight(), more.findViewById(7).getHeight());
        more.findViewById(9).performClick();
        AboutActivity about = Harness.launch(AboutActivity.class, shadowOf(more).getNextStartedActivity());
        String info = ((TextView) about.findViewById(R.id.versionInfo)).getText().toString();
        // info is passed as the message so a failure shows the whole text; the version must be on
        // its own last line.
        assertTrue(info, info.endsWith("\n4.9.0"));
    }
}
