/*
 * ScrollView subclass that forwards the new vertical offset, in pixels, of each scroll change to
 * one optional listener.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a listener on every scroll change.
 */
public class BrandScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public BrandScrollView(Context context) {
        super(context);
    }

    public BrandScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A later call replaces the listener; passing null turns reporting off.
     */
    public void setScrollViewListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new top offset t is passed on; the horizontal and old offsets are dropped.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
