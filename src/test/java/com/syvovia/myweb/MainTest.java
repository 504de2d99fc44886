/*
 * Robolectric tests of Main: switching bottom-bar tabs, the first back-press warning, and routing
 * of incoming intents. The incoming intents are a "from" extra, VIEW deep links, site links loaded
 * in a hidden WebView, and push payloads given as JSON in the extraMap extra. Screens that Main
 * starts are read back from its shadow's started-activity queue. Asynchronous tab data is waited
 * for with Harness.until and Harness.shows.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Clicks the bottom bar's child at index, where 0 is the home tab and 4 the last tab, as the
     * tests use them.
     */
    private static void tab(Main main, int index) {
        ((RadioGroup) main.findViewById(R.id.bottomBar)).getChildAt(index).performClick();
    }

    /** Each of the five tabs opens with its data from the backend. */
    @Test
    public void tabsShowTheirData() {
        // Logged in first because the last tab shows the user's name, "tabs".
        Harness.loggedIn("tabs", "secret1");
        Main main = Harness.launch(Main.class);
        // Home, at index 0, must show its data before the other tabs are walked.
        Harness.until(() -> Harness.shows(main, "9.9包邮"));
        // shows[i - 1] is the text tab i must show; for example, i = 4 expects the logged-in name
        // "tabs".
        String[] shows = {"纯棉短袖T恤", "家电满减", "最高返1.0%", "tabs"};
        for (int i = 1; i < 5; i++) {
            tab(main, i);
            String text = shows[i - 1];
            // i changes in the loop, so the lambda captures the per-iteration text instead.
            Harness.until(() -> Harness.shows(main, text));
            RadioGroup bar = main.findViewById(R.id.bottomBar);
            int on = ((TextView) bar.getChildAt(i)).getCurrentTextColor();
            assertEquals(main.getResources().getColor(R.color.homepage_title_red), on);
            // The newly checked tab turns red while the one left behind changes colour.
            assertNotEquals(on, ((TextView) bar.getChildAt(i - 1)).getCurrentTextColor());
        }
    }

    /** The first back press only warns. */
    @Test
    public void backOnceWarns() {
        Main main = Harness.launch(Main.class);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }

    /** A screen that returns to Main with its "from" extra picks the tab. */
    @Test
    public void fromExtraPicksTab() {
        Harness.loggedIn("fromextra", "secret1");
        // setup takes the activity to resumed, so the intent below arrives as a new intent to a
        // running Main.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        RadioGroup bar = c.get().findViewById(R.id.bottomBar);
        c.newIntent(new Intent(c.get(), Main.class).putExtra("from", "RegisterActivity"));
        // "RegisterActivity" in the from extra selects the last tab, index 4.
        assertEquals(bar.getChildAt(4).getId(), bar.getCheckedRadioButtonId());
    }

    private static Intent next(Main main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /** A VIEW link with target=zkblItemDetail opens that deal post. */
    @Test
    public void viewLinkOpensDealPost() {
        // The link's blid query value, 705, is passed on as the "id" extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myweb://open?target=zkblItemDetail&blid=705"));
        Main main = Harness.launch(Main.class, link);
        Intent opened = next(main);
        assertEquals(ZkblItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("705", opened.getStringExtra("id"));
    }

    /** A site link is loaded in the hidden web view; its openappflag (pd,<pid>) opens the product. */
    @Test
    public void siteLinkOpensByItsFlag() throws Exception {
        Main main = Harness.launch(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.rebate.example/s/abc")));
        // webView is a private field, so it is read by reflection.
        Field f = Main.class.getDeclaredField("webView");
        f.setAccessible(true);
        WebView web = (WebView) f.get(main);
        assertEquals("http://m.rebate.example/s/abc", shadowOf(web).getLastLoadedUrl());
        // Calls the client's hook directly, as a page navigating there would; openappflag
        // "pd,500003" routes to the product with pid 500003.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.rebate.example/app?openappflag=pd,500003");
        Intent opened = next(main);
        assertEquals(ProdDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("500003", opened.getStringExtra("pid"));
    }

    /** A push opens its screen; identity "main" returns to Main's home tab. */
    @Test
    public void pushOpensItsScreen() {
        // identity picks the screen, pid is passed through, and islogin "0" means no login is
        // required.
        Intent push = new Intent().putExtra("extraMap", "{\"identity\":\"prodDetail\",\"pid\":\"500002\",\"islogin\":\"0\"}");
        Main main = Harness.launch(Main.class, push);
        Intent opened = next(main);
        assertEquals(ProdDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("500002", opened.getStringExtra("pid"));

        // A second, running Main gets the "main" push as a new intent and restarts itself with
        // fromPushToMain set.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        c.newIntent(new Intent().putExtra("extraMap", "{\"identity\":\"main\",\"islogin\":\"0\"}"));
        Intent home = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromPushToMain", false));
    }

    /** A push that needs login while nobody is logged in opens the login screen and parks its target. */
    @Test
    public void pushNeedingLoginParksItsTarget() {
        // islogin "1" while nobody is logged in sends the push through the login gate.
        Intent push = new Intent().putExtra("extraMap", "{\"identity\":\"freeBuy\",\"islogin\":\"1\"}");
        Main main = Harness.launch(Main.class, push);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // AppApplication.intent holds the parked target, which the login screen replays after a
        // successful login.
        assertEquals(FreeBuyActivity.class.getName(), AppApplication.intent.getComponent().getClassName());
    }
}
