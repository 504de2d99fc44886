/*
 * Opens the item detail for a post id, logged in through Harness, and checks it against the
 * in-memory Harness.BACKEND. It covers the shown post, a like and a favourite each taken once, the
 * buy link for Taobao, JD and other stores, and a share to QQ. Waits go through Harness.until,
 * which retries a condition. Started activities are read from Robolectric's shadow.
 */
package com.syvovia.myweb.zkbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.WebViewActivity;
import com.syvovia.myweb.activity.zkbl.ZkblItemDetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ZkblItemDetailActivityTest {

    /** The detail as BlProdAdapter opens it, once the post has loaded. */
    static ZkblItemDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZkblItemDetailActivity.class).putExtra("id", id);
        ZkblItemDetailActivity a = Harness.launch(ZkblItemDetailActivity.class, intent);
        // A filled product name marks that the post has loaded, and every test relies on that
        // before tapping.
        Harness.until(() -> ((TextView) a.findViewById(R.id.prodname)).length() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(android.app.Activity a) {
        // The one-element array lets the lambda keep what it found. getNextStartedActivity takes
        // the intent off Robolectric's queue, so without the array a found intent would be lost.
        Intent[] next = new Intent[1];
        Harness.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The post shows; a like counts once, a second vote is refused. */
    @Test
    public void likeCountsOnce() {
        Harness.loggedIn("bl_voter", "secret1");
        ZkblItemDetailActivity a = open("704");
        assertEquals("口红礼盒好价4", text(a, R.id.prodname));
        assertEquals("推荐人：网友704", text(a, R.id.username));
        a.findViewById(R.id.good).performClick();
        Harness.until(() -> "1".equals(text(a, R.id.good)));
        // After the like, a vote on bads is refused, so bads stays 0 and the stored good count is
        // still 1.
        a.findViewById(R.id.bads).performClick();
        Harness.until(() -> "您已点赞，请不要重复点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(a, R.id.bads));
        assertEquals("1", Harness.BACKEND.stores.post("704").get("good").getAsString());
    }

    @Test
    public void favouriteIsKeptOnce() {
        String uid = Harness.loggedIn("bl_keeper", "secret1");
        ZkblItemDetailActivity a = open("705");
        a.findViewById(R.id.collect).performClick();
        Harness.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each wait looks for its own toast text, so the second wait cannot pass on the first
        // tap's toast.
        a.findViewById(R.id.collect).performClick();
        Harness.until(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Harness.BACKEND.stores.favouritesOf(uid).contains("705"));
    }

    @Test
    public void buyOnTaobaoWithUnionId() {
        Harness.loggedIn("bl_tb", "secret1");
        ZkblItemDetailActivity a = open("703");
        assertEquals("去天猫购买", text(a, R.id.rebatelink));
        a.findViewById(R.id.rebatelink).performClick();
        // The \d+ accepts any numeric union id, while the item id 803 and the pid must appear
        // exactly as written.
        assertTrue(next(a).getDataString().matches("https://item\\.taobao\\.com/item\\.htm\\?id=803&pid=mm_local_pid&unionid=\\d+"));
    }

    @Test
    public void buyOnJd() {
        Harness.loggedIn("bl_jd", "secret1");
        ZkblItemDetailActivity a = open("701");
        a.findViewById(R.id.rebatelink).performClick();
        assertEquals("https://item.m.jd.com/product/801.html", next(a).getDataString());
    }

    @Test
    public void buyOnOtherStoresOpensThePage() {
        Harness.loggedIn("bl_web", "secret1");
        ZkblItemDetailActivity a = open("726");
        a.findViewById(R.id.rebatelink).performClick();
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The url extra is expected with {uid} still in it as literal text.
        assertEquals(Backend.BASE + "mweb/html/store/1002.html?uid={uid}", web.getStringExtra("url"));
    }

    @Test
    public void shareToQq() {
        Harness.loggedIn("bl_share", "secret1");
        ZkblItemDetailActivity a = open("702");
        a.findViewById(R.id.share).performClick();
        // The share popup is found through the application shadow, not among the activity's views.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = pop.getContentView().findViewById(R.id.gv_share);
        // Grid item 2 is expected to be QQ, as the SHARE_MEDIA check below confirms.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Harness.until(() -> "分享成功 ".equals(ShadowToast.getTextOfLatestToast()));
        // The UMSocialService stub completes a share at once and keeps it in its static lastShare,
        // which these lines read.
        assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastShare.platform);
        assertEquals("移动硬盘好价2", UMSocialService.lastShare.content.getTitle());
        assertEquals(Backend.BASE + "mweb/html/baoliao/detail.html?id=702", UMSocialService.lastShare.content.getTargetUrl());
    }
}
