/*
 * Tests the Taobao page of Main's rebate tab, reached through the title radio group. A featured
 * store opens its tracked page. An empty search shows a toast, while a filled search opens the
 * item list and saves the text to preferences. A touch on one area of the background opens the
 * tutorial. taobaoPage() stores the launched Main in a field so that each test can read the
 * intents it starts.
 */
package com.syvovia.myweb.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.BaobeiListActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.fragment.TbflFragment2;
import com.syvovia.myweb.util.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TbflFragment2Test {

    /**
     * Set by taobaoPage(); the tests read started activities from it.
     */
    private Main main;

    /** Main's rebate tab switched to its Taobao page, once the featured stores show. */
    private View taobaoPage() {
        main = Harness.launch(Main.class);
        ((RadioGroup) main.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        ((RadioGroup) main.findViewById(R.id.titleRg)).check(R.id.tbflRb);
        View[] page = new View[1];
        // Polls until TbflFragment2 has a view and rebate3 shows text, which signals that the
        // featured stores have loaded.
        Harness.until(() -> {
            TbflFragment2 f = StoreFragmentTest.find(main.getSupportFragmentManager(), TbflFragment2.class);
            page[0] = f == null ? null : f.getView();
            return page[0] != null && ((TextView) page[0].findViewById(R.id.rebate3)).length() > 0;
        });
        return page[0];
    }

    /** A featured store opens its rebate page. */
    @Test
    public void featuredStoreOpensItsPage() {
        // The uid from loggedIn is expected in the store URL's query.
        String uid = Harness.loggedIn("tb_buyer", "secret1");
        View page = taobaoPage();
        assertEquals("最高返1.7%", ((TextView) page.findViewById(R.id.rebate2)).getText().toString());
        // The click goes to the rl_rebate2 container around the rebate text.
        page.findViewById(R.id.rl_rebate2).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("天猫超市", web.getStringExtra("siteName"));
        assertEquals(Harness.BACKEND.BASE + "mweb/html/store/2001.html?uid=" + uid, web.getStringExtra("url"));
        assertEquals("最高返1.7%", web.getStringExtra("rebateTitle"));
    }

    @Test
    public void searchNeedsATitleAndIsRemembered() {
        View page = taobaoPage();
        // With an empty search box, the search only shows a toast.
        page.findViewById(R.id.searchBtn).performClick();
        assertEquals("请先输入宝贝标题！", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.search_edittext)).setText("连衣裙");
        page.findViewById(R.id.searchBtn).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(BaobeiListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("连衣裙", list.getStringExtra("searchContent"));
        // The search text is saved under tbfl_history in the network_url preferences; after a
        // single search it equals that text exactly.
        assertEquals("连衣裙", main.getSharedPreferences("network_url", 0).getString("tbfl_history", ""));
    }

    @Test
    public void tutorialAreaOpensTheTutorial() {
        View page = taobaoPage();
        // The touch point (345, 532) is given in 750-wide units and scaled to the screen. With a
        // 1080 px screen, scale is 1.44 and the touch lands at (496.8, 766.08).
        float scale = ScreenUtils.getScreenWidth(main) / 750f;
        // A single ACTION_DOWN at that point is enough to start the tutorial.
        page.findViewById(R.id.fl_bg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, scale * 345, scale * 532, 0));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The tutorial is started without a url extra.
        assertNull(web.getStringExtra("url"));
    }
}
