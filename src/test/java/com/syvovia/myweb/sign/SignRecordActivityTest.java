/*
 * Tests month browsing on the sign-in record screen. The arrows step one month back and forward,
 * and a step past the current month raises an alert instead of loading. The wheel picker jumps to
 * a chosen month. Each step is checked by polling the header text against label().
 */
package com.syvovia.myweb.sign;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovia.myweb.Harness;
import com.syvovia.myweb.R;
import com.syvovia.myweb.activity.sign.SignRecordActivity;
import com.syvovia.myweb.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class SignRecordActivityTest {

    /**
     * Builds the header text: year, then 年, then the month number without a leading zero, then 月.
     */
    private static String label(YearMonth m) {
        return m.getYear() + "年" + m.getMonthValue() + "月";
    }

    /**
     * Searches a view tree depth first and returns true as soon as any TextView shows exactly this
     * text. It is used to find the message inside the alert's decor view.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The arrows and the month picker load other months; the month after this one is refused. */
    @Test
    public void monthsBrowseBackButNotAhead() {
        Harness.loggedIn("sign_browse", "secret1");
        SignRecordActivity a = Harness.launch(SignRecordActivity.class);
        TextView date = a.findViewById(R.id.date);
        YearMonth now = YearMonth.now();
        Harness.until(() -> label(now).equals(date.getText().toString()));

        a.findViewById(R.id.leftArrow).performClick();
        Harness.until(() -> label(now.minusMonths(1)).equals(date.getText().toString()));
        a.findViewById(R.id.rightArrow).performClick();
        Harness.until(() -> label(now).equals(date.getText().toString()));
        // From the current month the right arrow loads nothing and shows the alert instead.
        a.findViewById(R.id.rightArrow).performClick();
        assertEquals(true, shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "下月签到还没开始哦~"));

        YearMonth picked = now.minusMonths(3);
        date.performClick();
        // The year wheel's index counts from 2016, so 2016 is index 0. The month wheel is
        // zero-based, so January is index 0.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_year)).setCurrentItem(picked.getYear() - 2016);
        ((WheelView) picker.findViewById(R.id.wv_month)).setCurrentItem(picked.getMonthValue() - 1);
        // Confirming the picker loads the picked month, and the header follows once it has loaded.
        picker.findViewById(R.id.confirm).performClick();
        Harness.until(() -> label(picked).equals(date.getText().toString()));
    }
}
