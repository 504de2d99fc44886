/*
 * Opens the new-user page and checks that each of its three images starts its screen. It then
 * registers through the captured register intent, showing that the from extra has an effect on the
 * backend.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovia.myweb.activity.MustBuyActivity;
import com.syvovia.myweb.activity.NewPeopleActivity;
import com.syvovia.myweb.activity.RegisterActivity;
import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPeopleActivityTest {

    /**
     * The new-user page links to registration (marked as from here: the new user gets the new-person red packet),
     * today's must-buy and the brand list.
     */
    @Test
    public void linksOpenTheirScreens() {
        NewPeopleActivity a = Harness.launch(NewPeopleActivity.class);
        a.findViewById(R.id.lingquanIv).performClick();
        Intent register = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("NewPeopleActivity", register.getStringExtra("from"));
        a.findViewById(R.id.jrbqIv).performClick();
        assertEquals(MustBuyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.quanIv).performClick();
        assertEquals(BrandSuperDiscountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Registers a new number through the intent this page built, so RegisterActivity receives
        // the from extra.
        RegisterActivityTest.byPhone(Harness.launch(RegisterActivity.class, register), "13900000050");
        // Redeeming the new-person code afterwards is refused as already used, which shows
        // registration from this page redeemed it for the new uid.
        assertEquals("该兑换码已使用", Harness.BACKEND.extras.redeem(AppApplication.uid, "HB-NEW-5"));
    }
}
