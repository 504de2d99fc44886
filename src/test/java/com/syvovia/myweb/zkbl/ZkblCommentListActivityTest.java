/*
 * Drives the comment list that is opened from a loaded item detail. Tapping the detail's comment
 * button yields an intent, and Robolectric.buildActivity uses it. Text is then typed and sent.
 * Results are checked on screen, in the latest toast, and in the comment count stored in
 * Harness.BACKEND.
 */
package com.syvovia.myweb.zkbl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.zkbl.ZkblCommentListActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.syvovia.myweb.model.ZkblComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZkblCommentListActivityTest {

    /** From the detail, a posted comment shows in the list and the new count goes back to the detail. */
    @Test
    public void postedCommentShowsAndCountReturns() {
        Harness.loggedIn("bl_writer", "secret1");
        ZkblItemDetailActivity detail = ZkblItemDetailActivityTest.open("706");
        detail.findViewById(R.id.comment).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        ZkblCommentListActivity a = Robolectric.buildActivity(ZkblCommentListActivity.class, open).setup().get();
        ((EditText) a.findViewById(R.id.edit)).setText("great deal and fast shipping");
        a.findViewById(R.id.send).performClick();
        ListView list = a.findViewById(R.id.listView);
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer rows exist,
        // so the wait reads the wrapped adapter's own count of 1.
        Harness.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        // Positions on the wrapping adapter count header rows first, so the comment is read at 1,
        // past one header.
        assertEquals("great deal and fast shipping", ((ZkblComment) list.getAdapter().getItem(1)).content);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        // Robolectric does not return the result by itself. receiveResult hands the list's result
        // code and intent to the detail, which then shows 1.
        shadowOf(detail).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("1", ZkblItemDetailActivityTest.text(detail, R.id.comment));
        assertEquals("1", Harness.BACKEND.stores.post("706").get("comments").getAsString());
    }

    @Test
    public void shortCommentIsRefused() {
        Harness.loggedIn("bl_short", "secret1");
        ZkblItemDetailActivity detail = ZkblItemDetailActivityTest.open("707");
        detail.findViewById(R.id.comment).performClick();
        ZkblCommentListActivity a = Robolectric.buildActivity(ZkblCommentListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.edit)).setText("不错");
        a.findViewById(R.id.send).performClick();
        assertEquals("评论内容不能少于10个字哦~~", ShadowToast.getTextOfLatestToast());
        // The refused comment is not stored, so the count for post 707 stays 0.
        assertEquals("0", Harness.BACKEND.stores.post("707").get("comments").getAsString());
    }
}
