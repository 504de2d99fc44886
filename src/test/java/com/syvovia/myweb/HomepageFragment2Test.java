/*
 * Robolectric tests of the home feed shown by Main. They cover the header and the paged product
 * list, the dialogs it may show at start (register promotion, popup ad, update prompt,
 * Taobao-password and prize-code dialogs), banner ads and product taps. Every test calls openHome
 * first: it launches Main, stores it and its LRecyclerView in static fields and waits for the
 * first products, and the other helpers read those fields. started drains earlier intents, runs an
 * action and waits for the next intent; dialogWith waits for a shown dialog holding a view or a
 * text; tapBanner and tapProd find the view to tap. The tests differ in login state and in what
 * the backend or the clipboard holds.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.freebuy.FreeBuyDetailActivity3;
import com.syvovia.myweb.activity.proddetail.ProdDetailActivity;
import com.syvovia.myweb.activity.video.VideoProdDetailActivity;
import com.syvovia.myweb.adapter.ProdAdapter;
import com.syvovia.myweb.model.Prod;
import com.syvovia.myweb.util.SPUtils;
import com.syvovia.myweb.view.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomepageFragment2Test {

    /**
     * These fields are set by each openHome call; a second call in the same test replaces both.
     */
    private static Main main;
    private static LRecyclerView list;

    private static ProdAdapter openHome() {
        main = Harness.launch(Main.class);
        list = main.findViewById(R.id.lRecyclerView);
        // The LRecyclerView adapter wraps the product adapter, whose item count is the number of
        // products loaded.
        ProdAdapter prods = (ProdAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        Harness.until(() -> prods.getItemCount() > 0);
        return prods;
    }

    private static String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The intent the action starts (waiting for the server where the action asks it first). */
    private static Intent started(Runnable action) {
        // Earlier intents, for example ones started during launch, are drained first so that the
        // intent returned comes from the action.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        action.run();
        // A one-slot array lets the lambda store the intent it polled, since a lambda can't assign
        // a local variable.
        Intent[] next = new Intent[1];
        // Polling consumes the intent, so it is saved at the moment it is seen and not read again
        // after the wait.
        Harness.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The shown dialog that holds this view id or this text. */
    private static Dialog dialogWith(Object idOrText) {
        Dialog[] found = new Dialog[1];
        Harness.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View root = d.getWindow().getDecorView();
                // An Integer argument is looked up as a view id; anything else is treated as a
                // text and matched through the whole tree by has.
                if (idOrText instanceof Integer ? root.findViewById((Integer) idOrText) != null : has(root, (String) idOrText)) {
                    // When several shown dialogs match, the last one in getShownDialogs is the one
                    // kept.
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean has(View v, String text) {
        // contentEquals compares characters against the CharSequence, so a match needs the whole
        // text to be equal, styling aside.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // Putting the instanceof check in the loop condition ends the recursion at once for a view
        // that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A tap on the picture dialog (register promotion or popup ad) in its "go" area. */
    private static void tapGo(AlertDialog d) {
        // The picture is the first child of the dialog's content view.
        View picture = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The test relies on the picture's touch handling reacting to this single ACTION_DOWN at x
        // 1, y 150, with no ACTION_UP sent.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 150, 0));
    }

    private static void tapBanner(int index) {
        AutoScrollViewPager banner = main.findViewById(R.id.bannerVp);
        // The page is switched without smooth scrolling, and the looper is then idled so that the
        // pager has created the page before its views are searched.
        banner.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Pages are matched by their tag_banner_index tag and not by child position, because a
            // ViewPager's children need not be in page order.
            if (Integer.valueOf(index).equals(banner.getChildAt(i).getTag(R.id.tag_banner_index))) {
                banner.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + index);
    }

    /** Scrolls the feed to the product with this id and taps it (a second later than any tap before). */
    private static void tapProd(String id) {
        // The main looper is idled for a simulated second first, so the clock has moved on from
        // any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The passes cover scroll offsets 0 to 29 × 200 = 5800 px, checking the shown children at
        // each offset before failing.
        for (int n = 0; n < 30; n++, list.scrollBy(0, 200)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i).findViewById(R.id.rl_total);
                // Children lacking rl_total are skipped; for the others, the Prod stored as that
                // view's tag gives the id.
                if (row != null && id.equals(((Prod) row.getTag()).id)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no product " + id);
    }

    private static void selectCategory(ProdAdapter prods, int tab, int count) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The wait ends only when the count equals exactly what the chosen category returns.
        Harness.until(() -> prods.getItemCount() == count);
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The header fills from the server, load more runs to the last page, back to top, a category from the popup grid, pull to refresh. */
    @Test
    public void homeFeedPagesCategoriesAndRefresh() {
        ProdAdapter prods = openHome();
        // The header is filled from the server: 10 banner pages, the 9.9 label and the first
        // middle title.
        assertEquals(10, ((AutoScrollViewPager) main.findViewById(R.id.bannerVp)).getAdapter().getCount());
        assertEquals("9.9包邮", text(R.id.byTv));
        assertEquals("今日必买", text(R.id.midTitle1Tv));
        // The countdown's hours, minutes and seconds, joined into six digits, must not all be
        // zero.
        assertNotEquals("000000", text(R.id.hourTv) + text(R.id.minTv) + text(R.id.secondTv));
        assertEquals(10, prods.getItemCount());
        // The loop scrolls far down and waits for either new items or the TheEnd footer, repeating
        // until TheEnd; a load that adds nothing still ends the wait through the footer check.
        while (RecyclerViewStateUtils.getFooterViewState(list) != LoadingFooter.State.TheEnd) {
            int before = prods.getItemCount();
            list.scrollBy(0, 1000000);
            Harness.until(() -> prods.getItemCount() > before
                    || RecyclerViewStateUtils.getFooterViewState(list) == LoadingFooter.State.TheEnd);
        }
        // There are 33 products in all once the footer reads TheEnd.
        assertEquals(33, prods.getItemCount());
        View toTop = main.findViewById(R.id.toTopImg);
        assertEquals(View.VISIBLE, toTop.getVisibility());
        toTop.performClick();
        // The back-to-top button hides right after the tap, with no server answer needed.
        assertEquals(View.GONE, toTop.getVisibility());
        assertEquals("女装", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getText());
        main.findViewById(R.id.rl_arrow).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
        // Position 1 of the popup grid picks a category that lists 8 products.
        grid.performItemClick(null, 1, 1);
        Harness.until(() -> prods.getItemCount() == 8);
        // Refreshing brings the feed back to tab 0 and its first page of 10, whichever category
        // was selected.
        list.refresh();
        Harness.until(() -> prods.getItemCount() == 10 && ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition() == 0);
    }

    /** A visitor gets the register promotion, which opens registration, and only until it was closed once. */
    @Test
    public void registerPromotionShowsOnce() {
        openHome();
        // With no user logged in, the dialog shown at start is the register promotion.
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        assertEquals(RegisterActivity.class.getName(), started(() -> tapGo(promo)).getComponent().getClassName());
        // The second launch shows no new dialog, so the latest dialog is still the first one.
        openHome();
        assertSame(promo, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A member gets the popup ad, which opens its product, once per ad id. */
    @Test
    public void popupAdShowsOncePerId() {
        Harness.loggedIn("popup_user", "secret1");
        openHome();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        Intent detail = started(() -> tapGo(popup));
        assertEquals(ProdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("500003", detail.getStringExtra("pid"));
        openHome();
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A published release is offered; after "以后再说" not again the same day. */
    @Test
    public void updatePromptAtMostOnceADay() {
        // Release 56 is published on the backend before launch, so the start-up check finds it.
        Harness.BACKEND.home.publishRelease(56, "修复已知问题", "download/myweb-56.apk");
        try {
            openHome();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
            // The negative button is the 以后再说 choice that puts the prompt off until another day.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            openHome();
            // String.valueOf turns a null title into text, so the comparison still runs when the
            // latest dialog has no title.
            assertNotEquals("发现新版本", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        } finally {
            // The release is withdrawn in finally because the backend is shared through Harness
            // and later tests must not see the prompt.
            Harness.BACKEND.home.publishRelease(null, null, null);
        }
    }

    /** A tracked banner ad asks the server for the member's union id and hands the link to Taobao. */
    @Test
    public void trackedBannerAdOpensTaobaoWithUnionId() {
        Harness.loggedIn("banner_user", "secret1");
        openHome();
        // Banner page 3 is the tracked ad, and a logged-in member is needed for the server to hand
        // out a union id.
        Intent taobao = started(() -> tapBanner(3));
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        // The link is passed as the assertion message so a failure shows it; the union id may be
        // any run of digits.
        assertTrue(taobao.getDataString(), taobao.getDataString().matches("https://s\\.click\\.taobao\\.com/00iRjLx\\?pid=mm_local_pid&unionid=\\d+"));
    }

    /** An ad with islogin 0 opens for a visitor; any other asks to log in first. */
    @Test
    public void bannerAdLoginGate() {
        openHome();
        // Page 5 has islogin 0 and opens its product for a visitor, while page 3, tapped next,
        // leads to login.
        Intent detail = started(() -> tapBanner(5));
        assertEquals(ProdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("500003", detail.getStringExtra("pid"));
        assertEquals(LoginActivity.class.getName(), started(() -> tapBanner(3)).getComponent().getClassName());
    }

    /** A Taobao password in the clipboard shows its product, which opens in Taobao; the clipboard is cleared. */
    @Test
    public void taobaoPasswordInClipboardOpensProduct() {
        Harness.loggedIn("tkl_user", "secret1");
        // The copied share text carries, inside 【】, the product name that the dialog is expected
        // to show.
        copy("【纯棉短袖T恤】<*K8sT2kQ9aZ*>复制这条信息打开手机淘宝");
        openHome();
        Dialog tkl = dialogWith(R.id.openTv);
        assertEquals("纯棉短袖T恤", ((TextView) tkl.findViewById(R.id.cdName)).getText().toString());
        // The app has replaced the clipboard text with an empty one.
        assertEquals("", clipboard());
        Intent taobao = started(() -> tkl.findViewById(R.id.openTv).performClick());
        assertTrue(taobao.getDataString(), taobao.getDataString().matches("https://item\\.taobao\\.com/item\\.htm\\?id=600000001&pid=500001&unionid=\\d+"));
    }

    /** A prize code in the clipboard shows its prize, is kept for registration and opens the free-buy detail. */
    @Test
    public void prizeCodeInClipboardOpensFreeBuyDetail() {
        // The same code is expected in SharedPreferences and in the intent that opens the free-buy
        // detail.
        String code = "51BI-E10AD-7K3Q-9001";
        copy(code);
        openHome();
        Dialog prize = dialogWith(R.id.buy);
        assertEquals("品牌保温杯（兑奖专享）", ((TextView) prize.findViewById(R.id.cdName)).getText().toString());
        // The code is stored under the redeemcode key through SPUtils.
        assertEquals(code, SPUtils.get(main, "redeemcode", ""));
        Intent detail = started(() -> prize.findViewById(R.id.buy).performClick());
        assertEquals(FreeBuyDetailActivity3.class.getName(), detail.getComponent().getClassName());
        assertEquals("9001", detail.getStringExtra("id"));
        assertEquals(code, detail.getStringExtra("redeemCode"));
    }

    /** A Taobao product opens in Taobao with the member's union id; a video product opens its video detail. */
    @Test
    public void productsOpenByTheirFlags() {
        Harness.loggedIn("home_prods", "secret1");
        ProdAdapter prods = openHome();
        Intent taobao = started(() -> tapProd("1"));
        assertTrue(taobao.getDataString(), taobao.getDataString().matches("https://item\\.taobao\\.com/item\\.htm\\?id=600000001&pid=500001&unionid=\\d+"));
        // Category tab 3 lists 8 products, among them video product 30.
        selectCategory(prods, 3, 8);
        Intent video = started(() -> tapProd("30"));
        assertEquals(VideoProdDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("30", video.getStringExtra("pid"));
    }

    /** Without a member the server gives no union id, and the app says so instead of opening Taobao. */
    @Test
    public void noUnionIdShowsError() {
        ProdAdapter prods = openHome();
        selectCategory(prods, 1, 8);
        // In category 1, product 31 first shows a dialog; confirming it makes the app ask the
        // server for a union id.
        tapProd("31");
        dialogWith("关注店铺后即可领取优惠券").findViewById(R.id.confirm).performClick();
        // The visitor gets no union id, so an error dialog offering a retry appears instead of a
        // Taobao intent.
        assertTrue(dialogWith("数据访问异常，请点击重试").isShowing());
    }
}
