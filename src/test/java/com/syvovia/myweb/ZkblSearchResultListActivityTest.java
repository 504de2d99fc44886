/*
 * Follows a keyword search from SeachOrHistoryListActivity, opened as ZkblActivity, into
 * ZkblSearchResultListActivity, which is built from the intent the search started. The test checks
 * the first of five posts and that tapping it opens ZkblItemDetailActivity with that post's id.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.syvovia.myweb.activity.SeachOrHistoryListActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.activity.zkbl.ZkblSearchResultListActivity;
import com.syvovia.myweb.model.ZkblProd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZkblSearchResultListActivityTest {

    /** Deal posts found by keyword from the discover tab's search; a post opens its detail. */
    @Test
    public void searchDealPostsAndOpenOne() {
        Harness.loggedIn("blsearch", "secret1");
        SeachOrHistoryListActivity s = SeachOrHistoryListActivityTest.open("ZkblActivity");
        ((EditText) s.findViewById(R.id.search)).setText("面霜");
        s.findViewById(R.id.searchBtn).performClick();
        ZkblSearchResultListActivity a = Harness.launch(ZkblSearchResultListActivity.class, shadowOf(s).getNextStartedActivity());
        ListView lv = a.findViewById(R.id.listView);
        // The list's adapter wraps the real one with header rows, so counts and items are taken
        // from the wrapped adapter to leave the headers out.
        Harness.until(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 5);
        ZkblProd first = (ZkblProd) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("保湿面霜好价1", first.uprodname);
        ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).performClick();
        // The row view is built from the wrapped adapter and clicked directly, so the detail is
        // started by the row's own click listener, not by a ListView item click.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ZkblItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("701", detail.getStringExtra("id"));
    }
}
