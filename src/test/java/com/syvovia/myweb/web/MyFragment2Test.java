/*
 * Tests the My tab of Main (bottom bar child 4). Its links and the "more" screen start
 * WebViewActivity with the expected URLs, and the web page's inner back button first steps back
 * through history and then finishes. The unread-message dot is also checked: it follows the inbox
 * page's result. myTab() returns only once the user info for the logged-in uid has loaded.
 */
package com.syvovia.myweb.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.syvovia.myweb.AppApplication;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.MoreActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.tool.ConstanValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFragment2Test {

    /**
     * Switches Main to its My tab and waits until AppApplication holds the user info for the
     * current uid.
     */
    private static Main myTab() {
        Main main = Harness.launch(Main.class);
        ((RadioGroup) main.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        // Comparing the ids stops a leftover userInfo for another uid from ending the wait.
        Harness.until(() -> AppApplication.userInfo != null && AppApplication.uid.equals(AppApplication.userInfo.id));
        return main;
    }

    /** The My tab and its "more" screen open their web pages; back steps through the page's history, then leaves. */
    @Test
    public void pagesOpenAndBackStepsThroughHistory() {
        Harness.loggedIn("web_pages", "secret1");
        Main main = myTab();
        main.findViewById(R.id.vipTv).performClick();
        assertEquals(ConstanValue.MYLEVEL_URL, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.ll_kefu).performClick();
        Intent kefu = shadowOf(main).getNextStartedActivity();
        assertTrue(kefu.getStringExtra("url").contains("/mweb/html/space/lianxikefu0813.html?opsys=apk"));

        MoreActivity more = Harness.launch(MoreActivity.class);
        // The "more" screen's entry has the numeric view id 4 rather than a resource id.
        more.findViewById(4).performClick();
        Intent task = shadowOf(more).getNextStartedActivity();
        assertTrue(task.getStringExtra("url").contains("/mweb/html/task.html?machineid="));
        // The task page is marked as opened from the "more" screen.
        assertTrue(task.getBooleanExtra("fromMore", false));

        WebViewActivity page = Harness.launch(WebViewActivity.class, kefu);
        WebView web = page.findViewById(R.id.webview);
        assertEquals(kefu.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Two pushed entries give the WebView a history. The first inner back goes back once and
        // keeps the page open; the second finishes it.
        shadowOf(web).pushEntryToHistory(kefu.getStringExtra("url"));
        shadowOf(web).pushEntryToHistory(kefu.getStringExtra("url") + "#qq");
        page.findViewById(R.id.innerback).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.innerback).performClick();
        assertTrue(page.isFinishing());
    }

    /** The unread dot follows the inbox page: reading the last message there clears it on return. */
    @Test
    public void readingMessagesClearsTheDot() {
        // Gives the logged-in user one message before Main loads, so the dot starts visible.
        Harness.BACKEND.extras.sendMessages(Harness.loggedIn("web_msgs", "secret1"), 1);
        Main main = myTab();
        View dot = main.findViewById(R.id.newMsgDotV);
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.ll_zhanneixin).performClick();
        // The inbox is started for a result, with the unread count 1 as msgNum.
        ShadowActivity.IntentForResult inbox = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, inbox.intent.getIntExtra("msgNum", 0));

        WebViewActivity page = Harness.launch(WebViewActivity.class, inbox.intent);
        WebView web = page.findViewById(R.id.webview);
        ((WebViewActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).clickMsg();
        // Leaving the page after the message is read sets its result.
        page.findViewById(R.id.out).performClick();
        // Hands the page's result back to Main by hand, since it is not delivered on its own here.
        shadowOf(main).receiveResult(inbox.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(View.GONE, dot.getVisibility());
    }
}
