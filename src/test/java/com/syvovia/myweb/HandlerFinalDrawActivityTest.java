/*
 * Robolectric test that a cash withdrawal's last step accepts only the SMS code sent for that same
 * withdrawal. The helper last opens a draw from a My tab row through Cash, enters an amount and
 * moves on to the final step. The test starts a cash draw and then a points draw, so that two
 * codes go to one phone. It then submits the cash draw with the points code and checks that
 * nothing is started and that the balance is unchanged.
 */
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

    /** The final step of the draw that this My tab row opens, for this amount. */
    private static Activity last(int row, String amount) {
        Activity draw = Cash.open(Cash.tapOnMyTab(row));
        ((EditText) draw.findViewById(R.id.editText)).setText(amount);
        draw.findViewById(R.id.nextStep).performClick();
        return Cash.open(Cash.next(draw));
    }

    /** The withdrawal is not made without the SMS code, nor with the code sent for moving points. */
    @Test
    public void ownSmsCodeIsRequired() {
        String uid = Cash.user("nocode");
        // The user needs a bank card and a credit of 30 before the cash draw can reach its final
        // step.
        Harness.BACKEND.money.addCard(uid, "1", "nocode@example.com", true);
        Harness.BACKEND.money.credit(uid, 30, 300, 0, "订单返利");
        Activity last = last(R.id.ll_cash, "20");
        last.findViewById(R.id.innerButton).performClick();
        Harness.until(() -> last.findViewById(R.id.nextStep).isEnabled());
        last.findViewById(R.id.nextStep).performClick();
        Harness.until(() -> Cash.dialog().contains("请输入短信验证码"));
        // The cash draw's code is kept so that the wait below can tell when a newer code has
        // replaced it.
        String mobile = AppApplication.userInfo.mobile, cashCode = Harness.BACKEND.lastCode(mobile);
        last(R.id.ll_jfb, "300").findViewById(R.id.innerButton).performClick();
        // Only after the backend's newest code for the phone has changed is it the points draw's
        // code, which is then typed on the cash screen.
        Harness.until(() -> !cashCode.equals(Harness.BACKEND.lastCode(mobile)));
        ((EditText) last.findViewById(R.id.innerEditText)).setText(Harness.BACKEND.lastCode(mobile));
        last.findViewById(R.id.nextStep).performClick();
        Harness.until(() -> Cash.dialog().contains("验证码错误"));
        // The wrong code must not lead to any next screen.
        assertNull(shadowOf(last).getNextStartedActivity());
        // The cash draw's first screen still shows the 30 credited above, formatted with two
        // decimals.
        assertEquals("30.00", Cash.<Activity>open(Cash.tapOnMyTab(R.id.ll_cash)).<EditText>findViewById(R.id.editText).getText().toString());
    }
}
