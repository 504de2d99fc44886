/*
 * A TextView that counts down second by second in days, hours, minutes and seconds, and posts
 * itself as a Runnable to tick. setTimes with two arrays gives the start and end targets, beginRun
 * loads one of them and starts ticking, and stopRun cancels the pending tick. Each tick calls
 * computeTime, then formats the remaining time with the two-digit fields in red. Once the day
 * count drops below zero the timer stops, switches to the plain clock icon, shows a zero end text
 * and calls Refresh.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;

public class FreeBuyTimerTextView extends TextView implements Runnable {

    private boolean run = false;
    private Context context;

    /**
     * The remaining time being counted down. A negative mday means the countdown has run out.
     */
    private long mday;
    private long mhour;
    private long mmin;
    private long msecond;

    private Refresh refresh;

    /**
     * True while counting towards the start, which only changes the label.
     */
    private boolean countingToStart;

    /**
     * Each array holds day, hour, minute, second in that order. beginRun uses endTimes when
     * startTimes is null.
     */
    private long[] startTimes;
    private long[] endTimes;

    public FreeBuyTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setRefresh(Refresh refresh) {
        this.refresh = refresh;
    }

    /**
     * Writes the remaining time directly without changing the phase. beginRun overwrites these
     * values from the arrays.
     */
    public void setTimes(long mday, long mHour, long mMin, long mSecond) {
        this.mday = mday;
        this.mhour = mHour;
        this.mmin = mMin;
        this.msecond = mSecond;
    }

    public void setTimes(long[] startTimes, long[] endTimes) {
        this.startTimes = startTimes;
        this.endTimes = endTimes;
    }

    private void computeTime() {
        // Reached with a negative mday: in the start phase it loads endTimes and switches phase,
        // then still takes off one second. Otherwise it clears run and returns.
        if (mday < 0) {
            if (countingToStart) {
                this.mday = endTimes[0];
                this.mhour = endTimes[1];
                this.mmin = endTimes[2];
                this.msecond = endTimes[3];
                countingToStart = false;
            } else {
                run = false;
                return;
            }
        }
        // Subtracts one second and borrows down the fields. For example 0d 1h 0m 0s becomes 0d 0h
        // 59m 59s, and 0d 0h 0m 0s ends with mday at -1.
        msecond--;
        if (msecond < 0) {
            mmin--;
            msecond = 59;
            if (mmin < 0) {
                mmin = 59;
                mhour--;
                if (mhour < 0) {
                    mhour = 23;
                    mday--;
                }
            }
        }
    }


    public boolean isRun() {

        return run;
    }

    /**
     * Puts the clock2 or clock image at the left, 13 dp square, with 4 dp padding before the text.
     */
    public void setImg(boolean isDrawableLeft) {
        Drawable brand_drawable = null;
        if (isDrawableLeft) {
            brand_drawable = getResources().getDrawable(R.drawable.clock2);
        } else {
            brand_drawable = getResources().getDrawable(R.drawable.clock);
        }

        int left = 0;
        int top = CommonUtil.dip2px(context, 0);
        int right = CommonUtil.dip2px(context, 13);
        int bottom = CommonUtil.dip2px(context, 13);
        brand_drawable.setBounds(left, top, right, bottom);
        setCompoundDrawables(brand_drawable, null, null, null);
        setCompoundDrawablePadding(CommonUtil.dip2px(context, 4));
    }

    public void beginRun() {
        run = true;
        if (startTimes != null) {
            this.mday = startTimes[0];
            this.mhour = startTimes[1];
            this.mmin = startTimes[2];
            this.msecond = startTimes[3];
            countingToStart = true;
        } else {
            this.mday = endTimes[0];
            this.mhour = endTimes[1];
            this.mmin = endTimes[2];
            this.msecond = endTimes[3];
            countingToStart = false;
        }
        // Removes any pending tick first, so a restart doesn't leave two chains ticking twice a
        // second.
        removeCallbacks(this);
        run();
    }

    public void stopRun() {
        this.removeCallbacks(this);
        run = false;
    }

    @Override
    public void run() {
        if (run) {

            computeTime();
            String text = "";
            if (countingToStart) {
                text = "距离开始：";
            } else {
                text = "距离结束：";
            }
            // A decrement that takes mday below zero stops the timer in either phase.
            if (mday < 0) {
                this.stopRun();
                setImg(false);
                if (refresh != null) {
                    refresh.onRefresh();
                }
                text = "距离结束：00天00时00分00秒";
            } else {
                // Pads each field to two digits so the fixed span indexes below line up.
                text += mday < 10 ? "0" + mday : mday;
                text += "天";
                text += mhour < 10 ? "0" + mhour : mhour;
                text += "时";
                text += mmin < 10 ? "0" + mmin : mmin;
                text += "分";
                text += msecond < 10 ? "0" + msecond : msecond;
                text += "秒";
            }

            SpannableString sStr = new SpannableString(text);
            // The prefix is five characters, so 5–7, 8–10, 11–13 and 14–16 cover the two digits of
            // day, hour, minute and second. A field of three or more digits shifts these
            // positions.
            sStr.setSpan(new ForegroundColorSpan(Color.RED), 5, 7,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            sStr.setSpan(new ForegroundColorSpan(Color.RED), 8, 10,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            sStr.setSpan(new ForegroundColorSpan(Color.RED), 11, 13,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            sStr.setSpan(new ForegroundColorSpan(Color.RED), 14, 16,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(sStr);

            // Schedules the next tick; it keeps running only while run stays true.
            postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
        }
    }

    /**
     * Shows a fixed zero end text with the plain clock icon without starting the timer.
     */
    public void setTimeEndText() {
        setImg(false);
        setText(Html
                .fromHtml("距离结束：<font color=\"#e93b41\">0</font>天<font color" +
                        "=\"#e93b41\">0</font>时<font color=\"#e93b41\">0</font>分<font color=\"#e93b41\">0</font>秒"));
    }

    public interface Refresh {
        void onRefresh();
    }

}
