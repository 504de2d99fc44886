/*
 * Custom View that listens to one ViewPager and draws one dot per adapter page, sizing itself from
 * the page count, a 3 dp radius and an 8 dp gap. setViewPager attaches the view and reads the
 * starting page; onPageSelected then moves the filled dot. Nothing is drawn for fewer than two
 * pages.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a banner, one per page of the pager's adapter, the current page filled white
 * and the others grey. The page index is taken modulo the count, so a looping pager works too.
 */
public class CirclePageIndicatorB extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int current;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public CirclePageIndicatorB(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorB(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        normalPaint.setColor(Color.parseColor("#88cccccc"));
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Unhooks from the earlier pager so that pager no longer moves this indicator's dot.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // The pager passed in must not be null, because it is used directly.
        viewPager.addOnPageChangeListener(this);
        int count = getCount();
        current = count > 0 ? viewPager.getCurrentItem() % count : 0;
        // The page count sets the measured width, so a new pager needs a fresh layout as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // With 5 pages, density 2 and no padding, the radius is 6 and the gap 16, so the width is
        // 5 × 12 + 4 × 16 = 124, plus 1 for the truncating int cast, giving 125. Math.max keeps an
        // empty pager from getting a negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 1) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Centers the row of dots inside the padded area.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, i == current ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = getCount();
        if (count > 0) {
            // Taking the position modulo the count maps a looping pager back to a dot: position 7
            // over 5 pages lights dot 2.
            current = position % count;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
