/*
 * Drives the brand home end to end: a logged-in user taps the first middle ad on Main, the started
 * intent is checked and then used to launch BrandMainActivity, and a category tab and a store row
 * are tapped. The brand list and the tabs fill after a load, so each step waits on their counts
 * before it acts.
 */
package com.syvovia.myweb.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.Main;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.adapter.BrandMainListAdapter;
import com.syvovia.myweb.store.StoreFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BrandMainActivityTest {

    /** The brand home as the home tab's middle ad opens it; a category tab lists its brands, and a brand opens its session page. */
    @Test
    public void categoryBrandOpensItsSession() {
        // Logging in before Main launches means the ad strip and the brand pages load for this
        // user.
        Harness.loggedIn("brand_home", "secret1");
        Main main = Harness.launch(Main.class);
        ViewGroup middleAds = main.findViewById(R.id.ll_midimg);
        // The ad strip is empty until its data arrives, so getChildAt(0) would return null if it
        // were clicked earlier.
        Harness.until(() -> middleAds.getChildCount() > 0);
        middleAds.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandMainActivity.class.getName(), intent.getComponent().getClassName());
        BrandMainActivity a = Harness.launch(BrandMainActivity.class, intent);
        LRecyclerView list = a.findViewById(R.id.lRecyclerView);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // The list's adapter is an LRecyclerViewAdapter wrapper, so it is unwrapped to count the
        // brands themselves.
        BrandMainListAdapter brands = (BrandMainListAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        // Both counts are awaited so that tab 2 exists before it is selected.
        Harness.until(() -> brands.getItemCount() == 5 && tabs.getTabCount() == 4);
        // Selecting the third category narrows the list from five brands to two.
        tabs.getTabAt(2).select();
        Harness.until(() -> brands.getItemCount() == 2);
        StoreFragmentTest.row(list, R.id.storename, "青禾官方旗舰店").performClick();
        Intent session = shadowOf(a).getNextStartedActivity();
        // The store row must start BrandActivity and pass the brand's id, here "303", as a string
        // extra.
        assertEquals(BrandActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("303", session.getStringExtra("id"));
    }
}
