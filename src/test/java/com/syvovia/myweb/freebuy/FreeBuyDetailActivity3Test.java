/*
 * Tests the free-buy detail screen through its buy button, whose enabled state and label depend on
 * login, the sale window and friends who joined through the user's share link. open() builds an
 * intent with id and redeemCode extras and waits until the buy label is filled. openShare requests
 * the share link with a friend's id and code appended. The tests cover buying after a friend
 * joins, the conditions that keep buy off, paging of the friend list and the logged-out routes.
 */
package com.syvovia.myweb.freebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.util.CommonUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeBuyDetailActivity3Test {

    private FreeBuyDetailActivity3 open(String id, String redeemCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeBuyDetailActivity3.class);
        intent.putExtra("id", id);
        intent.putExtra("redeemCode", redeemCode);
        FreeBuyDetailActivity3 a = Harness.launch(FreeBuyDetailActivity3.class, intent);
        // An empty buy label means the detail has not loaded yet; checking isEnabled before that
        // would read the screen's initial state.
        Harness.until(() -> ((TextView) a.findViewById(R.id.buy)).getText().length() > 0);
        return a;
    }

    /** A signed-in user (uid, safe) opens a share link on another device. */
    private static void openShare(String link, String[] friend) throws IOException {
        // friend[0] is the friend's uid and friend[1] goes through CommonUtil.getCode. The stream
        // is closed at once, because only the request matters.
        new URL(link + "&userid=" + friend[0] + "&code=" + CommonUtil.getCode(friend[1])).openStream().close();
    }

    /** The detail of a product on sale counts down to its end; the user shares the product, a friend opens the share link, and the user may then buy it in Taobao. */
    @Test
    public void afterAFriendJoinsBuyOpensTaobao() throws IOException {
        String uid = Harness.loggedIn("zero_buyer", "secret1");
        FreeBuyDetailActivity3 a = open("7001", null);
        // Only the prefix is compared, so the seconds left do not affect the test.
        assertTrue(((TextView) a.findViewById(R.id.time)).getText().toString().startsWith("距离结束：01天23时59分"));
        View buy = a.findViewById(R.id.buy);
        // With no friend joined yet, buy starts disabled.
        assertFalse(buy.isEnabled());
        a.findViewById(R.id.share).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        // Share target 3 completes the share, and the target URL that it records is reused below
        // as the friend's link.
        grid.performItemClick(null, 3, 3);
        assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());
        // The share URL ends with the product id and the sharer's uid, so a visit through it
        // points back to this user.
        assertTrue(UMSocialService.lastShare.content.getTargetUrl().endsWith("id=7001&uid=" + uid));

        String[] friend = Harness.BACKEND.register("zero_friend", "secret2");
        Harness.BACKEND.extras.join("7001", friend[0]);
        // A second screen for the same product, opened without the share link, still has buy
        // disabled.
        assertFalse("opening the product without the share link makes no friend", open("7001", null).findViewById(R.id.buy).isEnabled());
        openShare(UMSocialService.lastShare.content.getTargetUrl(), friend);
        // Lets one second pass on the main looper before the refresh, so anything queued in that
        // time runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Refreshing reloads the detail, so the friend counted through the share link now enables
        // buy.
        a.findViewById(R.id.topRefresh).performClick();
        Harness.until(buy::isEnabled);
        // Once a friend has joined, the share button's label starts with "继续分享".
        assertTrue(((TextView) a.findViewById(R.id.share)).getText().toString().startsWith("继续分享"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        buy.performClick();
        ShadowActivity shadow = shadowOf(a);
        // The buy request answers later, so the test waits for an intent without consuming it.
        Harness.until(() -> shadow.peekNextStartedActivity() != null);
        // The intent's data is the item link for 580007001 with pid mm_local_pid; any digits are
        // accepted for unionid.
        assertTrue(shadow.getNextStartedActivity().getDataString()
                .matches("https://item\\.taobao\\.com/item\\.htm\\?id=580007001&pid=mm_local_pid&unionid=\\d+"));
    }

    /** Buy stays off without the right to buy, and before the sale starts ("即将开抢"). */
    @Test
    public void buyNeedsSaleAndPermission() {
        Harness.loggedIn("zero_new", "secret1");
        // Product 7002, opened by a user with no friends joined, keeps buy disabled.
        assertFalse(open("7002", null).findViewById(R.id.buy).isEnabled());
        FreeBuyDetailActivity3 upcoming = open("7003", null);
        // Product 7003 has not started its sale, so the label reads "即将开抢" and buy stays disabled.
        assertEquals("即将开抢", ((TextView) upcoming.findViewById(R.id.buy)).getText().toString());
        assertFalse(upcoming.findViewById(R.id.buy).isEnabled());
    }

    /** The friends who joined show five at a time; "查看更多" loads the rest (scrollLoadFriendList.do). */
    @Test
    public void friendsLoadPageByPage() throws IOException {
        String uid = Harness.loggedIn("zero_group", "secret1");
        // Seven newly registered members each open the user's share link for 7002, which gives
        // seven friends, more than one page of five.
        for (int i = 0; i < 7; i++) {
            openShare(Harness.BACKEND.BASE + "mweb/html/zero/share.html?id=7002&uid=" + uid, Harness.BACKEND.register("zero_member" + i, "secret2"));
        }
        FreeBuyDetailActivity3 a = open("7002", null);
        ListView friends = a.findViewById(R.id.friendLv);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) friends.getAdapter();
        // getWrappedAdapter counts only the friends, without the list's header and footer views.
        assertEquals(5, rows.getWrappedAdapter().getCount());
        ((ViewGroup) rows.getView(rows.getCount() - 1, null, friends)).getChildAt(0).performClick();
        // The next page adds the remaining two friends, which brings the count from 5 to 7.
        Harness.until(() -> rows.getWrappedAdapter().getCount() == 7);
    }

    /** Logged out, buy goes to registration with the redeem code, or else to login. */
    @Test
    public void loggedOutBuyGoesToRegisterOrLogin() {
        // No one is logged in, and a redeem code is passed in.
        FreeBuyDetailActivity3 a = open("7002", "RC-7002");
        a.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult register = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals("RC-7002", register.intent.getStringExtra("redeemCode"));
        // Registration is started for a result with request code 72 and receives the redeem code
        // unchanged.
        assertEquals(72, register.requestCode);
        // Without a redeem code, the same tap starts LoginActivity for a result instead.
        FreeBuyDetailActivity3 b = open("7002", null);
        b.findViewById(R.id.buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
