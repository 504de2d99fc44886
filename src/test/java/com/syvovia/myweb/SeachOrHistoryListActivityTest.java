/*
 * Exercises SeachOrHistoryListActivity opened from different sources, named by the fromWhich
 * extra. Typing fetches suggestions into the search_result list, and a tapped row starts the next
 * activity. Picked keywords are kept per source in the network_url preferences under a key built
 * from the source name. open, rows and tapRow are shared helpers that other test classes call too.
 * The tests also cover the empty-keyword toast for each source, the s8flag switch to a web search
 * page, and a store search that sends a logged-out user to login first.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syvovia.myweb.activity.BaobeiListActivity;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.StoreWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeachOrHistoryListActivityTest {

    /**
     * Each call builds a new activity, so a second open shows what an earlier instance saved.
     */
    static SeachOrHistoryListActivity open(String from) {
        return Harness.launch(SeachOrHistoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeachOrHistoryListActivity.class).putExtra("fromWhich", from));
    }

    static ListView rows(SeachOrHistoryListActivity a) {
        return a.findViewById(R.id.search_result);
    }

    static void tapRow(ListView lv, int i) {
        // performItemClick needs a row view, so the adapter builds the one for position i with no
        // view to recycle, and i also serves as the row id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Taobao suggestions while typing; a picked word opens the item search and stays in this source's history until cleared. */
    @Test
    public void suggestionsAndHistoryPerSource() {
        SeachOrHistoryListActivity a = open("HomepageFragment");
        ((EditText) a.findViewById(R.id.search)).setText("连衣裙");
        ListView lv = rows(a);
        // Three rows come back for this keyword: row 0 echoes the typed word with a count line,
        // and row 1 is a longer suggestion.
        Harness.until(() -> lv.getAdapter().getCount() == 3);
        assertEquals("连衣裙\n约12件宝贝\n", ListViews.texts(lv.getAdapter().getView(0, null, lv)));
        // Tapping row 1 searches with that suggestion, so it, not the typed text, becomes
        // searchContent and the saved history entry.
        tapRow(lv, 1);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(BaobeiListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("连衣裙女夏", search.getStringExtra("searchContent"));

        // History is kept per source: "baoyou" shows nothing even though the HomepageFragment
        // source has just saved an entry.
        assertEquals(0, rows(open("baoyou")).getAdapter().getCount());
        SeachOrHistoryListActivity again = open("HomepageFragment");
        assertEquals("连衣裙女夏\n\n", ListViews.texts(rows(again).getAdapter().getView(0, null, rows(again))));
        again.findViewById(R.id.clear_history).performClick();
        assertEquals(0, rows(again).getAdapter().getCount());
        // Clearing removes the preference key itself, not only the shown rows.
        assertFalse(again.getSharedPreferences("network_url", Context.MODE_PRIVATE).contains("HomepageFragment_history"));
    }

    /** Searching with no keyword asks for one, in the words of each source. */
    @Test
    public void emptyKeywordAsksForOne() {
        open("HomepageFragment").findViewById(R.id.searchBtn).performClick();
        assertEquals("请先输入宝贝标题！", ShadowToast.getTextOfLatestToast());
        open("qhj").findViewById(R.id.searchBtn).performClick();
        assertEquals("请先输入搜索关键字！", ShadowToast.getTextOfLatestToast());
    }

    /** With s8flag 1, set by the test (the app takes it from the home answer, where the backend gives 0), a Taobao
     * search opens the web search page in StoreWebActivity. */
    @Test
    public void s8flagOpensTheWebSearch() {
        // s8flag is a static on AppApplication, so the finally block resets it to keep later tests
        // in the same process on the default path.
        AppApplication.s8flag = "1";
        try {
            String uid = Harness.loggedIn("s8user", "secret1");
            SeachOrHistoryListActivity a = open("HomepageFragment");
            ((EditText) a.findViewById(R.id.search)).setText("运动鞋");
            a.findViewById(R.id.searchBtn).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
            // The web URL is built on ConstanValue.URL and carries the uid, so it only checks out
            // for a logged-in user.
            assertTrue(web.getStringExtra("url").startsWith(com.syvovia.myweb.tool.ConstanValue.URL + "tbSearch.do?"));
            assertTrue(web.getStringExtra("url").contains("uid=" + uid));
        } finally {
            AppApplication.s8flag = "0";
        }
    }

    /** A store found by name opens its rebate page in StoreWebActivity, after login when logged out. */
    @Test
    public void storeSearchOpensStoreBehindLogin() {
        SeachOrHistoryListActivity a = open("StoreFragment");
        ((EditText) a.findViewById(R.id.search)).setText("苏宁");
        ListView lv = rows(a);
        Harness.until(() -> lv.getAdapter().getCount() == 1);
        // Only the first 8 characters are compared: the store name, a newline and the start of the
        // rebate line, whose amount is left unchecked.
        assertEquals("苏宁易购\n最高返", ListViews.texts(lv.getAdapter().getView(0, null, lv)).substring(0, 8));
        tapRow(lv, 0);
        // Logged out, the tap starts LoginActivity and stores the store intent in the static
        // AppApplication.intent to be used after login.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StoreWebActivity.class.getName(), AppApplication.intent.getComponent().getClassName());

        String uid = Harness.loggedIn("storeuser", "secret1");
        // The same row, tapped again after login, opens the store directly.
        tapRow(lv, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("苏宁易购", store.getStringExtra("siteName"));
        // The link ends with the store page and the uid, so each user gets an own link for the
        // same row.
        assertTrue(store.getStringExtra("url").endsWith("1002.html?uid=" + uid));
    }
}
