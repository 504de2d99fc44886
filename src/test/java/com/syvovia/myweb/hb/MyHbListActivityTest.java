/*
 * Tests the red packet list, a ViewPager with one fragment per state tab, each fragment holding an
 * LRecyclerView of packets. shown() finds a tab's fragment by its pager tag and returns the rule
 * names in its list, and redeem() types a code into the dialog opened by the convert button and
 * confirms it. Packets are added either through Harness.BACKEND.extras.redeem before launch or
 * through the dialog afterwards.
 */
package com.syvovia.myweb.hb;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.hb.MyHbListActivity;
import com.syvovia.myweb.adapter.MyHbListAdapter2;
import com.syvovia.myweb.model.MyHb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyHbListActivityTest {

    /** The rule names the tab's list shows (the pager's fragment for the tab, as its adapter tags it). */
    private static List<String> shown(MyHbListActivity a, int tab) {
        // The tag follows the "android:switcher:<pager id>:<position>" format that
        // FragmentPagerAdapter uses; a tab the pager has not created yet has no such fragment, so
        // f is null then.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        LRecyclerView rv = f.getView().findViewById(R.id.lRecyclerView);
        List<String> names = new ArrayList<>();
        // Unwraps the LRecyclerViewAdapter to read MyHbListAdapter2's data list.
        for (MyHb h : ((MyHbListAdapter2) ((LRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter()).getDataList()) {
            names.add(h.rulename);
        }
        return names;
    }

    private static void redeem(MyHbListActivity a, String code) {
        a.findViewById(R.id.convert).performClick();
        // The latest alert dialog is the one the convert click has just shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.codeEdittext)).setText(code);
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** The tabs list the user's red packets by state (all, to be activated, paid out, expired). */
    @Test
    public void tabsListPacketsByState() {
        String uid = Harness.loggedIn("hb_owner", "secret1");
        for (String code : new String[] {"HB-NEW-5", "HB-ACT-10", "HB-OLD-3"}) {
            // Three codes give the user three packets, one in each state tab.
            Harness.BACKEND.extras.redeem(uid, code);
        }
        MyHbListActivity a = Harness.launch(MyHbListActivity.class);
        // Tab 0 lists all three packets.
        Harness.until(() -> shown(a, 0).size() == 3);
        ViewPager pager = a.findViewById(R.id.viewpager);
        String[] byTab = {"新人红包", "活动红包", "返利红包"};
        for (int tab = 1; tab <= 3; tab++) {
            pager.setCurrentItem(tab);
            // The loop variable is copied into an effectively final local so the lambda can use
            // it.
            int t = tab;
            Harness.until(() -> shown(a, t).size() == 1);
            // Each state tab holds exactly one packet; byTab[tab - 1] is its rule name, so tab 2
            // must show "活动红包".
            assertEquals(byTab[tab - 1], shown(a, tab).get(0));
        }
    }

    /** Re-created by the system (a rotation), the screen lists each tab's packets again. */
    @Test
    public void recreatedScreenKeepsItsTabs() {
        String uid = Harness.loggedIn("hb_rotated", "secret1");
        Harness.BACKEND.extras.redeem(uid, "HB-NEW-5");
        Harness.BACKEND.extras.redeem(uid, "HB-ACT-10");
        ActivityController<MyHbListActivity> screen = Robolectric.buildActivity(MyHbListActivity.class).setup();
        Harness.until(() -> shown(screen.get(), 0).size() == 2);
        // recreate() destroys the activity and builds a new one as the system would on rotation,
        // so shown() must be given screen.get() again to read the new instance.
        screen.recreate();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        Harness.until(() -> shown(screen.get(), 1).size() == 1);
        // Only HB-NEW-5's packet belongs to tab 1, so the other redeemed packet must not appear
        // there.
        assertEquals("新人红包", shown(screen.get(), 1).get(0));
    }

    /** A redeemed code gives "兑换成功" and its packet shows under "all". */
    @Test
    public void redeemedPacketShowsUnderAll() {
        Harness.loggedIn("hb_redeemer", "secret1");
        MyHbListActivity a = Harness.launch(MyHbListActivity.class);
        // The code is entered in lower case and still gives the packet that HB-ACT-10 gives in the
        // other tests.
        redeem(a, "hb-act-10");
        Harness.until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list under the all tab refreshes after the redeem, so the test waits for the new
        // packet to appear.
        Harness.until(() -> shown(a, 0).contains("活动红包"));
    }

    /** An empty code asks for one; a code already used gets the server's message. */
    @Test
    public void emptyOrUsedCodeIsRefused() {
        Harness.BACKEND.extras.redeem(Harness.loggedIn("hb_again", "secret1"), "HB-NEW-5");
        MyHbListActivity a = Harness.launch(MyHbListActivity.class);
        // A code of only spaces counts as empty, and the toast shows at once, without waiting on a
        // request.
        redeem(a, "  ");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        // This code was already redeemed before launch, so the refusal comes back from the server
        // and is waited for.
        redeem(a, "HB-NEW-5");
        Harness.until(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
    }
}
