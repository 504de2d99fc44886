/*
 * Builds a dialog with a year wheel and a month wheel whose indices are offsets from firstYear and
 * from 1. setDate can move firstYear, and onClick adds it back to the year index, so the two stay
 * consistent.
 */
package com.syvovia.myweb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syvovia.myweb.R;

import java.util.Calendar;

/**
 * Year and month picker over a cancel / confirm bar; confirm hands the two numbers, unpadded, to
 * the listener and closes the dialog. The years run from 2016, when sign-in records begin, to this
 * year.
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener {

    private static final int FIRST_YEAR = 2016;

    private WheelView wvYear;
    private WheelView wvMonth;
    private int firstYear = FIRST_YEAR;
    private OnDateListener onDateListener;

    public DateSelectDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_date_select);
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        // Math.max keeps at least one year on the wheel even when the device clock reads a year
        // before 2016.
        wvYear.setAdapter(new WheelView.NumericAdapter(firstYear,
                Math.max(firstYear, Calendar.getInstance().get(Calendar.YEAR))));
        wvMonth.setAdapter(new WheelView.NumericAdapter(1, 12));
        OnWheelClickedListener clickToSelect = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvYear.addClickingListener(clickToSelect);
        wvMonth.addClickingListener(clickToSelect);
    }

    /**
     * Shows year and month (1-12) on the wheels.
     */
    public void setDate(int year, int month) {
        // A year earlier than 2016 becomes the first year. For example, setDate(2015, 3) gives
        // years from 2015, with year index 0 and month index 2.
        firstYear = Math.min(FIRST_YEAR, year);
        int lastYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
        wvYear.setAdapter(new WheelView.NumericAdapter(firstYear, lastYear));
        wvYear.setCurrentItem(year - firstYear);
        // There is no day wheel here, so a month change needs no follow-up.
        wvMonth.setCurrentItem(month - 1);
    }

    public void setDateSelectListener(OnDateListener onDateListener) {
        this.onDateListener = onDateListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm && onDateListener != null) {
            onDateListener.onClick(String.valueOf(firstYear + wvYear.getCurrentItem()),
                    String.valueOf(wvMonth.getCurrentItem() + 1));
        }
        // Every click, cancel included, closes the dialog.
        dismiss();
    }

    public interface OnDateListener {
        void onClick(String year, String month);
    }
}
