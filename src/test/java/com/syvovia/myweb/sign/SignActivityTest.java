/*
 * Robolectric tests of the daily sign-in screen, run against the backend that Harness sets up. A
 * logged-in user taps the sign button, and the test checks the button, the message and the monthly
 * summary, then the non-cash history list, then today's cell in the record calendar. Each test
 * opens screens through open(), which returns only once the sign button is enabled. The second
 * test opens two screens before either one signs, so the second tap reaches the server after the
 * day is already signed.
 */
package com.syvovia.myweb.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.history.CashAndJfbHistoryActivity;
import com.syvovia.myweb.activity.sign.SignActivity;
import com.syvovia.myweb.activity.sign.SignRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * Returns only after the sign button is enabled, because every caller clicks it straight away.
     */
    private static SignActivity open() {
        SignActivity a = Harness.launch(SignActivity.class);
        Harness.until(() -> a.findViewById(R.id.signBtn).isEnabled());
        return a;
    }

    /**
     * Reads the text of the view with this id, cast to TextView, as a plain String so that it can
     * be compared with equals.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signing in marks today: the button turns to "今日已签" and the record calendar shows today signed. */
    @Test
    public void signMarksTodayInTheCalendar() {
        Harness.loggedIn("sign_user", "secret1");
        SignActivity a = open();
        a.findViewById(R.id.signBtn).performClick();
        Harness.until(() -> text(a, R.id.signBtn).equals("今日已签"));
        // Once signed, the button must be disabled as well as relabelled.
        assertFalse(a.findViewById(R.id.signBtn).isEnabled());
        assertEquals("签到成功，获得10集分宝", text(a, R.id.signMsg));
        assertEquals("本月已签到1天\n签到集分宝本月累计：10", text(a, R.id.signInfo));
        // isCash=false picks the non-cash history; the intent is built here so that the extra
        // reaches the launched activity.
        CashAndJfbHistoryActivity history = Harness.launch(CashAndJfbHistoryActivity.class,
                new Intent(a, CashAndJfbHistoryActivity.class).putExtra("isCash", false));
        ListView rows = history.findViewById(R.id.listView);
        // Waits until the adapter holds exactly 3 rows. Only row 1 is checked, and it must be the
        // daily sign-in entry.
        Harness.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("累计获得：10", text(history, R.id.sumGet));
        assertEquals("每日签到", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.topLeft)).getText().toString());

        a.findViewById(R.id.rl_record).performClick();
        // The click only records the intent. The test launches the record screen from it itself.
        Intent record = shadowOf(a).getNextStartedActivity();
        SignRecordActivity r = Harness.launch(SignRecordActivity.class, record);
        GridView days = r.findViewById(R.id.gv_date);
        Harness.until(() -> days.getAdapter() != null);
        assertEquals("今日\n已签", text(r, R.id.signResult));
        int today = LocalDate.now().getDayOfMonth();
        int pos = 0;
        // Finds today's cell by comparing each grid item with today's day of month as an Integer.
        // The loop has no bound of its own, so today must be in the grid.
        while (!Integer.valueOf(today).equals(days.getAdapter().getItem(pos))) {
            pos++;
        }
        android.view.View cell = days.getAdapter().getView(pos, null, days);
        // The emoji background must be created from the smile_on drawable resource.
        assertEquals(R.drawable.smile_on, shadowOf(cell.findViewById(R.id.emoji).getBackground()).getCreatedFromResId());
    }

    /** A second sign-in the same day (from a screen opened before the first) is refused by the server. */
    @Test
    public void secondSignSameDayIsRefused() {
        Harness.loggedIn("sign_twice", "secret1");
        // Both screens load before either signs, so the second one still shows an enabled button.
        SignActivity first = open();
        SignActivity second = open();
        first.findViewById(R.id.signBtn).performClick();
        Harness.until(() -> text(first, R.id.signBtn).equals("今日已签"));
        second.findViewById(R.id.signBtn).performClick();
        // The server's refusal text shows as the message, and the button still ends in the signed
        // state.
        Harness.until(() -> text(second, R.id.signMsg).equals("今日已签到"));
        Harness.until(() -> text(second, R.id.signBtn).equals("今日已签"));
    }
}
