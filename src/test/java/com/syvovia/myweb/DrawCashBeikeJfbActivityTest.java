/*
 * Robolectric tests of the draw screen for cash, points and shells, each opened from its row on
 * the My tab. The helpers seed a user with balances, enter an amount, and finish with an SMS code.
 * The backend records each withdrawal, and later ones are checked against the limit and fee.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.activity.myaccount.BindPhoneOrNameSuccessActivity;
import com.syvovia.myweb.activity.myaccount.DrawCashBeikeJfbActivity;
import com.syvovia.myweb.activity.myaccount.HandlerFinalDrawActivity;
import com.syvovia.myweb.activity.myaccount.ToBindAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawCashBeikeJfbActivityTest {

    /** A user with an Alipay account and these balances, on the draw screen that the My tab row opens. */
    private static DrawCashBeikeJfbActivity draw(String name, int row, double cash, int jfb, int credits) {
        // Cash.user binds a phone and a real name. addCard adds the name-based Alipay address, and
        // credit loads cash, points and shells in that order. The screen is the one the My tab row
        // starts.
        String uid = Cash.user(name);
        Harness.BACKEND.money.addCard(uid, "1", name + "@example.com", true);
        Harness.BACKEND.money.credit(uid, cash, jfb, credits, "订单返利");
        return Cash.open(Cash.tapOnMyTab(row));
    }

    /**
     * Types the amount, taps next and opens whichever screen that starts, here the summary screen.
     */
    private static Activity next(Activity a, String amount) {
        ((EditText) a.findViewById(R.id.editText)).setText(amount);
        a.findViewById(R.id.nextStep).performClick();
        return Cash.open(Cash.next(a));
    }

    /** The final step: an SMS code, then submit; returns the screen it leads to. */
    static Intent confirm(Activity last) {
        // innerButton asks for a code for the user's phone. The wait holds until the backend has
        // one for that mobile, which is then typed in and submitted.
        last.findViewById(R.id.innerButton).performClick();
        String mobile = AppApplication.userInfo.mobile;
        Harness.until(() -> Harness.BACKEND.lastCode(mobile) != null);
        ((EditText) last.findViewById(R.id.innerEditText)).setText(Harness.BACKEND.lastCode(mobile));
        last.findViewById(R.id.nextStep).performClick();
        return Cash.next(last);
    }

    /** Cash to the Alipay account, its summary, success; the balance goes down and the withdrawal is listed. */
    @Test
    public void withdrawsCash() {
        DrawCashBeikeJfbActivity draw = draw("withdraw", R.id.ll_cash, 50, 0, 0);
        // The amount field starts filled with the whole balance of 50.00.
        assertEquals("50.00", ((EditText) draw.findViewById(R.id.editText)).getText().toString());
        // 10 from a balance of 50 leads to the summary (10.00 to arrive) and then to success, with
        // 40.00 left.
        Activity last = next(draw, "10");
        assertEquals(HandlerFinalDrawActivity.class, last.getClass());
        assertTrue(Cash.texts(last.findViewById(R.id.ll_info)).contains("预计到账      10.00 元"));
        Intent done = confirm(last);
        assertEquals(BindPhoneOrNameSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("tip").contains("现金余额：40.00元"));
        Activity history = Cash.open(new Intent(draw, CashAndJfbHistoryActivity.class).putExtra("isCash", true));
        // The out tab of the cash history lists the -10.00 withdrawal and the new total.
        history.findViewById(R.id.out).performClick();
        Harness.until(() -> Cash.texts(history.findViewById(R.id.content)).contains("-10.00"));
        assertEquals("现金：40.00", ((TextView) history.findViewById(R.id.money)).getText().toString());
    }

    /** Without a bound phone and real name the cash row asks to bind them first. */
    @Test
    public void cashNeedsPhoneAndRealNameFirst() {
        Harness.loggedIn("nophone", "pw123456");
        // Without Cash.user's phone and name, the cash row opens ToBindAccountActivity instead of
        // the draw screen.
        assertEquals(ToBindAccountActivity.class.getName(), Cash.tapOnMyTab(R.id.ll_cash).getComponent().getClassName());
    }

    /** No more than the balance. */
    @Test
    public void amountAboveBalanceIsRefused() {
        DrawCashBeikeJfbActivity draw = draw("toomuch", R.id.ll_cash, 5, 0, 0);
        ((EditText) draw.findViewById(R.id.editText)).setText("8");
        draw.findViewById(R.id.nextStep).performClick();
        assertTrue(Cash.dialog().contains("您的现金余额不足！"));
        assertNull(shadowOf(draw).getNextStartedActivity());
    }

    /**
     * After a withdrawal below the limit this month (not after a larger one), the next one below it must be
     * above 1 yuan and costs a 1-yuan fee.
     */
    @Test
    public void smallSecondWithdrawalCostsTheFee() {
        // Worked sequence: 50 is credited and 20 is withdrawn in the backend, and the test expects
        // null from each withdrawal call. A 5 entered on the screen then shows a charge of 0.00.
        // That attempt only reaches its summary and is never submitted.
        String uid = Cash.user("second");
        String card = Harness.BACKEND.money.addCard(uid, "1", "second@example.com", true);
        Harness.BACKEND.money.credit(uid, 50, 0, 0, "订单返利");
        assertNull(Harness.BACKEND.money.withdraw(uid, card, 20));
        DrawCashBeikeJfbActivity first = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        ((EditText) first.findViewById(R.id.editText)).setText("5");
        first.findViewById(R.id.nextStep).performClick();
        assertEquals("0.00", Cash.next(first).getStringExtra("charge"));
        // After a further backend withdrawal of 8, an amount of 1 is refused, since it must be
        // above 1. An amount of 5 shows the 1-yuan fee dialog, and confirming it carries a charge
        // of 1.00.
        assertNull(Harness.BACKEND.money.withdraw(uid, card, 8));
        DrawCashBeikeJfbActivity draw = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        ((EditText) draw.findViewById(R.id.editText)).setText("1");
        draw.findViewById(R.id.nextStep).performClick();
        assertTrue(Cash.dialog().contains("所以您申请的金额必须大于1元"));
        ((EditText) draw.findViewById(R.id.editText)).setText("5");
        draw.findViewById(R.id.nextStep).performClick();
        assertTrue(Cash.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本次将扣除1元 转账手续费"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("1.00", Cash.next(draw).getStringExtra("charge"));
    }

    /** Points to the Alipay account, then success. */
    @Test
    public void movesPointsToAlipay() {
        DrawCashBeikeJfbActivity draw = draw("points", R.id.ll_jfb, 0, 500, 0);
        Activity last = next(draw, "300");
        assertTrue(Cash.texts(last.findViewById(R.id.ll_info)).contains("集分宝个数      300个"));
        Intent done = confirm(last);
        assertEquals("集分宝提取", done.getStringExtra("layout_title"));
        assertTrue(done.getStringExtra("tip").contains("300个集分宝将转入支付宝账户points@example.com"));
    }

    /** The number of points must be above 0. */
    @Test
    public void pointsMustBeAboveZero() {
        DrawCashBeikeJfbActivity draw = draw("nopoints", R.id.ll_jfb, 0, 500, 0);
        ((EditText) draw.findViewById(R.id.editText)).setText("0");
        draw.findViewById(R.id.nextStep).performClick();
        assertTrue(Cash.dialog().contains("集分宝提取数量必须大于0个"));
    }

    /** Shells to cash, then the success screen. */
    @Test
    public void exchangesShells() {
        // 1000 shells are credited. Exchanging 300 of them gives 3.00 yuan in cash, per the tip.
        DrawCashBeikeJfbActivity draw = draw("shells", R.id.ll_beike, 0, 0, 1000);
        assertEquals("贝壳余额：1000个", ((TextView) draw.findViewById(R.id.remainTip)).getText().toString());
        ((EditText) draw.findViewById(R.id.editText)).setText("300");
        draw.findViewById(R.id.nextStep).performClick();
        Intent done = Cash.next(draw);
        assertEquals("贝壳兑换", done.getStringExtra("layout_title"));
        assertEquals("您已成功兑换300贝壳，3.00元已转入现金余额", done.getStringExtra("tip"));
    }

    /** No exchange without an amount. */
    @Test
    public void shellAmountIsRequired() {
        DrawCashBeikeJfbActivity draw = draw("noshells", R.id.ll_beike, 0, 0, 1000);
        ((EditText) draw.findViewById(R.id.editText)).setText(" ");
        // A blank amount disables next, and the button's current drawable shows the
        // submit_disabled color.
        assertFalse(draw.findViewById(R.id.nextStep).isEnabled());
        assertEquals(draw.getResources().getColor(R.color.submit_disabled),
                ((ColorDrawable) draw.findViewById(R.id.nextStep).getBackground().getCurrent()).getColor());
    }
}
