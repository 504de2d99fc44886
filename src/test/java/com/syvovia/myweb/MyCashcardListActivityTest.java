/*
 * Checks the cash-card list screen against the in-memory test backend. The backend is given a user
 * and cards first, then the screen is reached through the My tab's cash button or a direct intent.
 * Assertions wait on the list's rows through Harness.until because the rows load asynchronously.
 * One test enables an account and checks both the row and the global AppApplication.userInfo; the
 * other checks that a card with a completed withdrawal cannot be edited.
 */
package com.syvovia.myweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.activity.myaccount.MyCashcardListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCashcardListActivityTest {

    /** With no enabled account, the cash button opens the account list, where 启用 turns an account on. */
    @Test
    public void cashWithoutAccountOpensTheListWhereAnAccountIsEnabled() {
        String uid = Cash.user("cardlist");
        // The last argument false adds the card as not enabled, so the cash button has no usable
        // account and routes to the list.
        Harness.BACKEND.money.addCard(uid, "1", "zs@example.com", false);
        Intent next = Cash.tapOnMyTab(R.id.ll_cash);
        assertEquals(MyCashcardListActivity.class.getName(), next.getComponent().getClassName());
        MyCashcardListActivity list = Cash.open(next);
        ListView rows = list.findViewById(R.id.list);
        // Rows are filled only after the list's load returns, so reading child 0 before this wait
        // would find no row.
        Harness.until(() -> rows.getChildCount() == 1);
        TextView use = rows.getChildAt(0).findViewById(R.id.useFlag);
        assertEquals("zs@example.com", ((TextView) rows.getChildAt(0).findViewById(R.id.accountName)).getText().toString());
        assertEquals("启用", use.getText().toString());
        use.performClick();
        Harness.until(() -> "停用".contentEquals(use.getText()));
        // a row bound again (a scroll, a redraw) still shows the card as enabled
        assertEquals("停用", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.useFlag)).getText().toString());
        // hasbank is read from the global user info rather than the screen, so enabling also
        // updated the app-wide state.
        assertEquals(1, AppApplication.userInfo.hasbank);
    }

    /** An account that money has been paid to can no longer be edited. */
    @Test
    public void accountPaidToCannotBeEdited() {
        String uid = Cash.user("paidcard");
        // true adds this card already enabled so that the withdrawal below can target it.
        String card = Harness.BACKEND.money.addCard(uid, "1", "paid@example.com", true);
        Harness.BACKEND.money.credit(uid, 20, 0, 0, "订单返利");
        // A null result means the withdrawal succeeded: 10 of the 20 credited goes out, making
        // this a card that money was paid to.
        assertNull(Harness.BACKEND.money.withdraw(uid, card, 10));
        ListView rows = Cash.<MyCashcardListActivity>open(new Intent(RuntimeEnvironment.getApplication(),
                MyCashcardListActivity.class)).findViewById(R.id.list);
        Harness.until(() -> rows.getChildCount() == 1);
        assertFalse(rows.getChildAt(0).findViewById(R.id.edit).isEnabled());
    }
}
