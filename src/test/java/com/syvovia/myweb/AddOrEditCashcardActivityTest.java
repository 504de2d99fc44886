/*
 * Robolectric tests of the cash account form, reached as a user would: from the My tab's account
 * list through an SMS code step. The Cash helpers open users, screens and pickers. form() walks
 * that shared path, and tab() returns the view of the bank or Alipay fragment. The tests fill
 * fields, check when save becomes enabled, and read the toast and the reloaded list.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.myaccount.AddOrEditCashcardActivity;
import com.syvovia.myweb.activity.myaccount.MyCashcardListActivity;
import com.syvovia.myweb.fragment.CashcardFragment;
import com.syvovia.myweb.fragment.ZhifuBaoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddOrEditCashcardActivityTest {

    /** The account list's add (or a row's edit) button, then the SMS step: the account form it opens. */
    private static AddOrEditCashcardActivity form(MyCashcardListActivity list, View button) {
        button.performClick();
        // The button's intent opens the SMS step, where a code is requested for the user's bound
        // mobile.
        Activity code = Cash.open(shadowOf(list).getNextStartedActivity());
        code.findViewById(R.id.innerButton).performClick();
        String mobile = AppApplication.userInfo.mobile;
        // Waits until the backend holds a code for the profile's mobile before typing it.
        Harness.until(() -> Harness.BACKEND.lastCode(mobile) != null);
        ((EditText) code.findViewById(R.id.innerEditText)).setText(Harness.BACKEND.lastCode(mobile));
        code.findViewById(R.id.nextStep).performClick();
        // The SMS screen's next started intent opens the form that is returned.
        return Cash.open(Cash.next(code));
    }

    private static View tab(AddOrEditCashcardActivity form, Class<? extends Fragment> tab) {
        // Runs pending main-looper work so fragment transactions are committed before the fragment
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of the wanted class is attached.
        throw new AssertionError(tab + " not shown");
    }

    /** Adding a bank card needs bank, province, city, branch and card number; saving it lists it. */
    @Test
    public void addsABankCard() {
        Cash.user("addbank");
        MyCashcardListActivity list = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        AddOrEditCashcardActivity form = form(list, list.findViewById(R.id.addAccount));
        form.findViewById(R.id.cashcard).performClick();
        View bank = tab(form, CashcardFragment.class);
        assertEquals("姓名：张三", ((TextView) bank.findViewById(R.id.name)).getText().toString());
        bank.findViewById(R.id.cb_bank).performClick();
        Cash.pick("招商银行");
        bank.findViewById(R.id.cb_province).performClick();
        // The province pick is followed by a city pick from the same picker flow.
        Cash.pick("广东");
        Cash.pick("深圳");
        ((EditText) bank.findViewById(R.id.editbanchname)).setText("深圳南山支行");
        // Save stays disabled with every field but the card number filled, so the number is
        // required.
        assertFalse(bank.findViewById(R.id.save).isEnabled());
        ((EditText) bank.findViewById(R.id.editcardno)).setText("6225880012345678");
        assertTrue(bank.findViewById(R.id.save).isEnabled());
        bank.findViewById(R.id.save).performClick();
        Harness.until(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Relaunching the list from its own intent gives a fresh screen whose rows load anew.
        ListView rows = Cash.<MyCashcardListActivity>open(list.getIntent()).findViewById(R.id.list);
        Harness.until(() -> rows.getChildCount() == 1);
        // Cash.texts gives each of the row's texts followed by a newline: bank, card number and
        // the two row labels.
        assertEquals("招商银行\n6225880012345678\n停用\n编辑\n", Cash.texts(rows.getChildAt(0)));
    }

    /** The Alipay account may not be blank. */
    @Test
    public void alipayAccountIsRequired() {
        Cash.user("addalipay");
        MyCashcardListActivity list = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        // No tab is tapped: the Alipay fragment is found among the form's fragments as it opens.
        View alipay = tab(form(list, list.findViewById(R.id.addAccount)), ZhifuBaoFragment.class);
        ((EditText) alipay.findViewById(R.id.editzhifubao)).setText("   ");
        // Whitespace alone counts as blank.
        assertFalse(alipay.findViewById(R.id.save).isEnabled());
        ((EditText) alipay.findViewById(R.id.editzhifubao)).setText("zs@example.com");
        assertTrue(alipay.findViewById(R.id.save).isEnabled());
    }

    /** Editing: an editable Alipay account opens filled in; the change is saved. */
    @Test
    public void editsAnAlipayAccount() {
        String uid = Cash.user("editalipay");
        // Seeds one account for this user so the list shows a single row with an edit button.
        Harness.BACKEND.money.addCard(uid, "1", "old@example.com", false);
        MyCashcardListActivity list = Cash.open(Cash.tapOnMyTab(R.id.ll_cash));
        ListView rows = list.findViewById(R.id.list);
        Harness.until(() -> rows.getChildCount() == 1);
        // The row's edit button goes through the same SMS step as adding.
        AddOrEditCashcardActivity form = form(list, rows.getChildAt(0).findViewById(R.id.edit));
        EditText account = tab(form, ZhifuBaoFragment.class).findViewById(R.id.editzhifubao);
        assertEquals("old@example.com", account.getText().toString());
        account.setText("new@example.com");
        form.findViewById(R.id.save).performClick();
        Harness.until(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
