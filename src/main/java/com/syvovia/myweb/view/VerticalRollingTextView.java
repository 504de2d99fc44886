/*
 * Shows the lines of a DataSetAdapter one at a time in a single text row and, after run(), cycles
 * through them. rollTask waits SHOW_TIME, then roll() animates offset from 0 to the view height
 * over ROLL_TIME. At the end of each animation currentIndex advances and rollTask is posted again.
 * onDraw places the current line and, during a roll, the next one from currentIndex and offset.
 * The running flag, shared by run, stop, roll and the window callbacks, decides whether another
 * cycle is posted.
 */
package com.syvovia.myweb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.syvovia.myweb.adapter.DataSetAdapter;

/**
 * One-line notice that shows the adapter's lines in turn: each line stays for SHOW_TIME ms, then
 * rolls up out of view while the next one rolls in from below; after the last line comes the first.
 */
public class VerticalRollingTextView extends View {

    private static final int SHOW_TIME = 3000;
    private static final int ROLL_TIME = 500;

    private DataSetAdapter<String> dataSetAdapter;
    private int currentIndex;
    /**
     * Pixels the text has moved up during a roll, from 0 to getHeight(); it is 0 between rolls.
     */
    private float offset;
    private boolean running;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            roll();
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor("#666666"));
    }

    public void setDataSetAdapter(DataSetAdapter<String> adapter) {
        dataSetAdapter = adapter;
        currentIndex = 0;
        offset = 0;
        invalidate();
    }

    /**
     * Starts rolling from the first line; calling it again restarts the cycle.
     */
    public void run() {
        // Clearing any pending task and animation first keeps a second call from leaving two
        // cycles posted at once.
        stop();
        currentIndex = 0;
        offset = 0;
        running = true;
        invalidate();
        postDelayed(rollTask, SHOW_TIME);
    }

    private void stop() {
        running = false;
        removeCallbacks(rollTask);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private int getCount() {
        return dataSetAdapter == null ? 0 : dataSetAdapter.getCount();
    }

    private void roll() {
        // With no adapter or a single line nothing rolls and nothing is posted again, so the cycle
        // only restarts from run() or onAttachedToWindow.
        if (!running || getCount() <= 1) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ROLL_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue() * getHeight();
                // On the last frame the next line becomes current and offset returns to 0, so it
                // is drawn exactly where the old one stood; with 3 lines, index 2 wraps to 0.
                if (animation.getAnimatedFraction() >= 1f) {
                    currentIndex = (currentIndex + 1) % getCount();
                    offset = 0;
                    if (running) {
                        postDelayed(rollTask, SHOW_TIME);
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height fits one line (descent minus the negative ascent) plus padding; resolveSize lets
        // an exact spec or a smaller at-most limit win.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with height 40, ascent -12 and
        // descent 3 the baseline is 20 + 4.5 = 24.5.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        drawLine(canvas, dataSetAdapter.getText(currentIndex % count), baseline - offset, width);
        // During a roll the next line follows one view height below the current one, so at offset
        // 20 in a 40-pixel view each is half visible.
        if (offset > 0) {
            drawLine(canvas, dataSetAdapter.getText((currentIndex + 1) % count), baseline - offset + getHeight(), width);
        }
    }

    private void drawLine(Canvas canvas, String text, float y, float width) {
        if (text == null) {
            return;
        }
        // Long lines are cut to the padded width with an ellipsis at the end instead of running
        // past the edge.
        CharSequence shown = TextUtils.ellipsize(text, new TextPaint(paint), width, TextUtils.TruncateAt.END);
        canvas.drawText(shown.toString(), getPaddingLeft(), y, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(rollTask);
            postDelayed(rollTask, SHOW_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the task and the animation but leaves running set and currentIndex kept,
        // so onAttachedToWindow restarts the wait on the same line; offset is reset so that line
        // redraws at rest.
        removeCallbacks(rollTask);
        if (animator != null) {
            animator.cancel();
        }
        offset = 0;
        super.onDetachedFromWindow();
    }
}
