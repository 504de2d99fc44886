package com.syvovia.myweb.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.brand.BrandActivity;
import com.syvovia.myweb.activity.brand.BrandMainActivity;
import com.syvovia.myweb.adapter.BrandMainListAdapter;
import com.syvovia.myweb.store.StoreFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BrandMainActivityTest {

    /** J65: the brand home as a home ad opens it; a category tab lists its brands, and a brand opens its session page. */
    @Test
    public void categoryBrandOpensItsSession() {
        Harness.loggedIn("brand_home", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandMainActivity.class).putExtra("supercateid", "");
        BrandMainActivity a = Harness.launch(BrandMainActivity.class, intent);
        LRecyclerView list = a.findViewById(R.id.lRecyclerView);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        BrandMainListAdapter brands = (BrandMainListAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        Harness.until(() -> brands.getItemCount() == 5 && tabs.getTabCount() == 4);
        tabs.getTabAt(2).select();
        Harness.until(() -> brands.getItemCount() == 2);
        StoreFragmentTest.row(list, R.id.storename, "青禾官方旗舰店").performClick();
        Intent session = shadowOf(a).getNextStartedActivity();
        assertEquals(BrandActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("303", session.getStringExtra("id"));
    }
}
