/*
 * Builds a dialog of three WheelView number wheels whose indices are offsets: year index plus
 * firstYear, and month or day index plus one. Turning the year or month wheel rebuilds the day
 * wheel through updateDays, and tapping any wheel scrolls it to the tapped item. setDate,
 * updateDays and onClick all read firstYear, so they agree on the year.
 */
package com.syvovia.myweb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syvovia.myweb.R;

import java.util.Calendar;

/**
 * Birthday picker: year, month and day wheels over a cancel / confirm bar. The day wheel follows
 * the chosen year and month (28 to 31 days); confirm hands the three numbers, unpadded, to the
 * listener and closes the dialog.
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

    private static final int FIRST_YEAR = 1900;

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private int firstYear = FIRST_YEAR;
    private OnBirthListener onBirthListener;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_change_birth);
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // At start the years run from 1900 to the current year.
        wvYear.setAdapter(new WheelView.NumericAdapter(firstYear, calendar.get(Calendar.YEAR)));
        wvMonth.setAdapter(new WheelView.NumericAdapter(1, 12));
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(dayUpdater);
        wvMonth.addChangingListener(dayUpdater);
        OnWheelClickedListener clickToSelect = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvYear.addClickingListener(clickToSelect);
        wvMonth.addClickingListener(clickToSelect);
        wvDay.addClickingListener(clickToSelect);
        // Fills the day wheel once, because no wheel has changed yet.
        updateDays();
    }

    /**
     * Shows year, month (1-12) and day on the wheels.
     */
    public void setDate(int year, int month, int day) {
        int lastYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
        // Widens the range to fit a year before 1900 or after this year. For example,
        // setDate(1990, 5, 20) keeps 1900 as the first year and selects year index 90, month index
        // 4 and day index 19.
        firstYear = Math.min(FIRST_YEAR, year);
        wvYear.setAdapter(new WheelView.NumericAdapter(firstYear, lastYear));
        wvYear.setCurrentItem(year - firstYear);
        wvMonth.setCurrentItem(month - 1);
        // The day wheel is rebuilt for the chosen year and month before its index is set, so that
        // day 31 has a 31st item to land on.
        updateDays();
        wvDay.setCurrentItem(day - 1);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month index is 0-based, like Calendar's month field, so it is passed unchanged. For
        // example, year index 100 and month index 1 give February 2000, whose 29 days fill the
        // wheel.
        calendar.set(firstYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setAdapter(new WheelView.NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm && onBirthListener != null) {
            onBirthListener.onClick(String.valueOf(firstYear + wvYear.getCurrentItem()),
                    String.valueOf(wvMonth.getCurrentItem() + 1), String.valueOf(wvDay.getCurrentItem() + 1));
        }
        // Every click, cancel included, closes the dialog.
        dismiss();
    }

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }
}
