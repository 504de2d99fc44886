package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerFinalDrawActivityTest {

    /** J24 check: the withdrawal is not made without the SMS code. */
    @Test
    public void smsCodeIsRequired() {
        String uid = Cash.user("nocode");
        Harness.BACKEND.money.addCard(uid, "1", "nocode@example.com", true);
        Harness.BACKEND.money.credit(uid, 30, 0, 0, "订单返利");
        Activity draw = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        ((EditText) draw.findViewById(R.id.editText)).setText("20");
        draw.findViewById(R.id.nextStep).performClick();
        Activity last = Cash.open(Cash.next(draw));
        last.findViewById(R.id.innerButton).performClick();
        Harness.until(() -> last.findViewById(R.id.nextStep).isEnabled());
        last.findViewById(R.id.nextStep).performClick();
        Harness.until(() -> Cash.dialog().contains("请输入短信验证码"));
        assertNull(shadowOf(last).getNextStartedActivity());
        assertEquals("30.00", Cash.<Activity>open(Cash.tapOnMyTab(R.id.ll_cash)).<EditText>findViewById(R.id.editText).getText().toString());
    }
}
