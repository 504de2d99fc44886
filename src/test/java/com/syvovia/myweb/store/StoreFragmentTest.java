/*
 * Tests the store list on Main's rebate tab (bottom bar child 3). The recommended grid and the
 * banner load, and tapping a store opens StoreWebActivity with a tracked URL built from the uid. A
 * logged-out tap goes through LoginActivity and then on to the store. JD and PDD stores hand off
 * to their apps when those packages are installed. find() and row() are public static so that
 * other test classes in this document reuse them, and recommended() hands back both the grid and
 * the launched Main.
 */
package com.syvovia.myweb.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.LoginActivity;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.StoreWebActivity;
import com.syvovia.myweb.fragment.StoreFragment;
import com.syvovia.myweb.fragment.StoreViewPagerBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Fixes the screen at 360 by 780 dp for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class StoreFragmentTest {

    /** The first fragment of this type under a fragment manager, searched through the child managers. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Checks fragments in the manager's order. Each one is tested for the type first, then
        // searched through its own child manager, so the first match wins and null means none was
        // found.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // The search goes inside a fragment's child manager only if that fragment is added.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The row of a list that shows a text view (textId) with this text, scrolled into sight. */
    public static View row(RecyclerView list, int textId, String text) {
        // Scrolls each position into sight and idles the main looper so that the row gets laid
        // out. It then checks every attached child, since getChildAt only sees rows that are on
        // screen. If no row shows the text, it ends with an AssertionError.
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(textId);
                if (t != null && text.equals(t.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Main on its rebate tab (T3); returns the grid of the recommended stores once it has loaded. */
    static RecyclerView recommended(Main[] main) {
        // The launched Main goes back through main[0], because the return value is the grid.
        main[0] = Harness.launch(Main.class);
        ((RadioGroup) main[0].findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        // A one-element array, since the lambda below cannot assign a local variable.
        RecyclerView[] grid = new RecyclerView[1];
        // Polls until StoreFragment exists, its child page with cateId "-1" has a view, and that
        // page's grid holds exactly 8 stores.
        Harness.until(() -> {
            StoreFragment stores = find(main[0].getSupportFragmentManager(), StoreFragment.class);
            // While StoreFragment is not yet found, an empty list skips the loop and the poll
            // keeps waiting.
            for (Fragment f : stores == null ? new java.util.ArrayList<Fragment>() : stores.getChildFragmentManager().getFragments()) {
                if ("-1".equals(f.getArguments().getString("cateId")) && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.lRecyclerView);
                }
            }
            // Counts items on the adapter that LRecyclerViewAdapter wraps, not on the wrapper
            // itself.
            return grid[0] != null && ((LRecyclerViewAdapter) grid[0].getAdapter()).getInnerAdapter().getItemCount() == 8;
        });
        return grid[0];
    }

    /** The recommended stores and the banner show; a store opens its tracked page with its rebate. */
    @Test
    public void storeOpensItsTrackedPage() {
        // The uid that loggedIn returns is the one expected in the tracked URL.
        String uid = Harness.loggedIn("store_buyer", "secret1");
        Main[] main = new Main[1];
        RecyclerView grid = recommended(main);
        // An adapter on the banner pager shows that the banner has loaded.
        View stores = find(main[0].getSupportFragmentManager(), StoreFragment.class).getView();
        assertNotNull(((ViewPager) stores.findViewById(R.id.bannerVp)).getAdapter());
        // Finds the store by its rebate text and scrolls it into sight before clicking.
        row(grid, R.id.tiptop_rebate, "最高返1.0%").performClick();
        Intent web = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is Backend.BASE, then the store page path with its id, then uid as a
        // query.
        assertEquals(Backend.BASE + "mweb/html/store/1000.html?uid=" + uid, web.getStringExtra("url"));
        assertEquals("最高返1.0%", web.getStringExtra("rebateTitle"));
        assertEquals("天猫", web.getStringExtra("siteName"));
        assertEquals("使用天猫客户端下单，无返利", web.getStringExtra("tip"));
    }

    @Test
    public void loggedOutStoreOpensAfterLogin() {
        // The account is registered but not logged in, so the store tap has to go through login.
        Harness.BACKEND.register("store_later", "secret1");
        Main[] main = new Main[1];
        // While logged out, the tap starts LoginActivity instead of the store.
        row(recommended(main), R.id.tiptop_rebate, "最高返2.4%").performClick();
        Intent login = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Builds LoginActivity from the recorded intent, so it gets whatever extras the store tap
        // put in it.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) a.findViewById(R.id.account_input)).setText("store_later");
        ((EditText) a.findViewById(R.id.pwd_input)).setText("secret1");
        a.findViewById(R.id.login).performClick();
        Intent[] next = new Intent[1];
        // Login goes through the backend, so this polls for the next started activity and keeps it
        // in next[0].
        Harness.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(StoreWebActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("苏宁易购", next[0].getStringExtra("siteName"));
        // Once started, the store page's WebView must load page 1002 under Backend.BASE.
        StoreWebActivity store = Robolectric.buildActivity(StoreWebActivity.class, next[0]).setup().get();
        assertTrue(shadowOf((WebView) store.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(Backend.BASE + "mweb/html/store/1002.html"));
    }

    @Test
    public void jdAndPddStoresHandOffToTheirApps() {
        // Installs JD and PDD as packages so that the app sees both as present.
        String uid = Harness.loggedIn("store_apps", "secret1");
        for (String app : new String[] {"com.jingdong.app.mall", "com.xunmeng.pinduoduo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Main[] main = new Main[1];
        RecyclerView grid = recommended(main);
        row(grid, R.id.tiptop_rebate, "最高返5.9%").performClick();
        // The PDD tap starts a pddopen-scheme intent at once.
        assertEquals("pddopen", shadowOf(main[0]).getNextStartedActivity().getData().getScheme());
        row(grid, R.id.tiptop_rebate, "最高返1.7%").performClick();
        Intent[] jd = new Intent[1];
        // The JD hand-off is polled for. It must target the JD package and carry the user's uid as
        // unionuid.
        Harness.until(() -> (jd[0] = shadowOf(main[0]).getNextStartedActivity()) != null);
        assertEquals("com.jingdong.app.mall", jd[0].getPackage());
        assertEquals("https://m.jd.com/?unionuid=" + uid, jd[0].getDataString());
    }
}
