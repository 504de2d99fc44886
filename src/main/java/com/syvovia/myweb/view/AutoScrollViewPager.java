/*
 * A self-reposting Runnable on a main-thread Handler turns the pager one page per interval while
 * isAutoScroll is set. startAutoScroll and stopAutoScroll change that flag and the queued task;
 * touches, window attach and detach only reschedule the task. canScroll gates touch handling
 * alone, not programmatic paging.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that turns to the next page every interval while auto scroll is on. A touch holds
 * the paging until the finger is lifted; after the last page of a finite adapter it starts again
 * at the first. setCanScroll(false) also stops the user from swiping.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page turns. A new value applies from the next post, not to the
     * task already queued.
     */
    private int interval = 3000;
    private boolean isAutoScroll;
    private boolean canScroll = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each run, so a run that finds it cleared ends the chain
            // instead of reposting.
            if (!isAutoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing the task first keeps repeated calls from queuing two chains, which would turn
        // pages twice per interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Past the last page the pager jumps to page 0 without animation: with 4 pages and
            // page 3 showing, next is 4, so page 0 is shown.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                // After the finger lifts, the next turn comes a full interval later.
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is left set, so onAttachedToWindow restarts paging when the view returns.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
