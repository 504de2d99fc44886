package com.syvovia.myweb.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to onNoDoubleClick only when the previous one it passed
 * on was at least MIN_CLICK_DELAY_TIME ago, so a quick double tap opens one screen, not two.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
