/*
 * Tests the free-buy list screen. open() launches the screen and waits until its ListView holds
 * three rows; the tests then ask the adapter for row views to read their texts and click their
 * parts. One test checks the sale-state labels, the detail intent and the tutorial link. The other
 * opens a row's share panel, which it reaches through the latest popup window, and clicks two
 * share targets.
 */
package com.syvovia.myweb.freebuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.DialogActivity;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.tool.ConstanValue;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeBuyActivityTest {

    private FreeBuyActivity open() {
        FreeBuyActivity a = Harness.launch(FreeBuyActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // The adapter is null until the list data loads, so it is checked before getCount is
        // called.
        Harness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return a;
    }

    /** The list shows the free-buy products on sale or ended, with their state; a row opens its detail, the tutorial its page. */
    @Test
    public void rowsOpenDetailAndTutorialItsPage() {
        FreeBuyActivity a = open();
        ListView list = a.findViewById(R.id.listview);
        // A null convertView makes the adapter build a fresh view for row 0, whose click handlers
        // belong to that row even though the view is not attached to the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("便携保温杯 350ml", ((TextView) row.findViewById(R.id.prodname)).getText().toString());
        assertEquals("正在进行中", ((TextView) row.findViewById(R.id.issale)).getText().toString());
        // Row 2 is a product whose sale has ended, while row 0 is still on sale.
        assertEquals("已结束", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.issale)).getText().toString());
        // Tapping rl_total on row 0 must open FreeBuyDetailActivity3 with that product's id,
        // "7001".
        row.findViewById(R.id.rl_total).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeBuyDetailActivity3.class.getName(), detail.getComponent().getClassName());
        assertEquals("7001", detail.getStringExtra("id"));
        a.findViewById(R.id.tutorial).performClick();
        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(ConstanValue.TUTORIAL_URL, tutorial.getStringExtra("url"));
    }

    /** A row's share goes out with that product ("分享成功"); WeChat without its app opens DialogActivity. */
    @Test
    public void rowShareSharesThatProduct() {
        // Sharing is done as a logged-in user, so login comes before open().
        Harness.loggedIn("fb_share", "secret1");
        FreeBuyActivity a = open();
        ListView list = a.findViewById(R.id.listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.share).performClick();
        // The share targets are shown in a popup window, not in the activity, so the grid is found
        // through the application's latest popup.
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        grid.performItemClick(null, 0, 0);
        assertEquals(DialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The toast text "分享成功 " ends with a space, and the assertion matches it exactly.
        grid.performItemClick(null, 2, 2);
        assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());
        // The title carries row 1's product, which shows that the share used the tapped row and
        // not row 0.
        assertEquals("0元购：纯棉毛巾", UMSocialService.lastShare.content.getTitle());
    }
}
