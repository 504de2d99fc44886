/*
 * Vertical item picker whose only scroll state is position, in pixels; the current item follows
 * position divided by itemHeight, rounded. Drags move position directly through moveTo. Flings,
 * animated selection and snapping give a target to the Scroller, and computeScroll plays it back
 * frame by frame through moveTo before settle() brings it to rest on a multiple of itemHeight.
 * updateCurrentItem changes currentItem and tells changing listeners. A tap becomes an item index
 * from its distance to the centre band.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.syvovia.myweb.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker over a WheelAdapter. The item in the middle band is the current one; a
 * drag or fling turns the wheel and it always comes to rest on an item. Changing listeners hear
 * every change of the current item, clicking listeners hear a tap on an item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_TIME = 300;

    private WheelAdapter adapter;
    private int currentItem;
    /** Scroll position in pixels; at rest it is currentItem * itemHeight. */
    private float position;
    private final int itemHeight;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private float downY, lastY;
    private boolean isDragging;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Each row is 2.2 times the text size: 18sp at 3x density gives 54 px text and 118 px
        // rows.
        itemHeight = (int) (textSize * 2.2f);
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        scroller.forceFinished(true);
        // A shorter data set clamps the current item to its new last index and notifies listeners;
        // otherwise position is re-aligned to the kept item.
        if (count > 0 && currentItem > count - 1) {
            setCurrentItem(count - 1);
        } else {
            position = currentItem * itemHeight;
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item, turning the wheel there when animated.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped: with 10 items, 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        if (animated) {
            // An animated change leaves currentItem alone here; computeScroll moves position each
            // frame, and moveTo updates the item and its listeners as each row passes the centre.
            scroller.startScroll(0, (int) position, 0, index * itemHeight - (int) position, SETTLE_TIME);
        } else {
            position = index * itemHeight;
            updateCurrentItem(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getMaxPosition() {
        // Resting offset of the last item; 0 for an empty adapter, so moveTo then pins position at
        // 0.
        return Math.max(0, getItemsCount() - 1) * itemHeight;
    }

    private void updateCurrentItem(int index) {
        // Listeners hear only real changes, with old and new index, and may be told several times
        // during one drag or fling.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void moveTo(float newPosition) {
        // Clamps to the first and last item, then takes the nearest row: with itemHeight 88,
        // position 130 gives 1.48 and item 1, while 133 gives 1.51 and item 2.
        position = Math.max(0, Math.min(newPosition, getMaxPosition()));
        updateCurrentItem(Math.round(position / itemHeight));
        invalidate();
    }

    private void settle() {
        // Nearest resting offset, so 130 with itemHeight 88 snaps to 88.
        int target = Math.round(position / itemHeight) * itemHeight;
        if (position != target) {
            scroller.startScroll(0, (int) position, 0, target - (int) position, SETTLE_TIME);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing, so each invalidate() steps the Scroller once; a
        // fling that ends between rows is followed by a snap from settle().
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            }
        } else if (!isDragging && position != currentItem * itemHeight) {
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel returns false, so the touch is not consumed here.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = y;
                isDragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement inside the touch slop does not count, so a small wobble still ends as a
                // tap.
                if (!isDragging && Math.abs(y - downY) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Moving the finger up (y shrinking) raises position and brings later items to
                    // the centre.
                    moveTo(position + lastY - y);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Velocity is in pixels per second and negated, because an upward finger
                        // has negative y velocity but must raise position; the fling stays within
                        // 0 and getMaxPosition().
                        scroller.fling(0, (int) position, 0, -velocity, 0, 0, 0, getMaxPosition());
                        invalidate();
                    } else {
                        settle();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap counts rows from the centre: in a 440 px view with 88 px rows, y = 330
                    // gives (330 - 220) / 88 = 1.25, the item after the current one.
                    int index = currentItem + Math.round((y - getHeight() / 2f) / itemHeight);
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                isDragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Width allows two zero-widths per character of the longest item, at least two characters:
        // 4 characters with a 20 px zero give 160 px plus padding.
        int width = (int) (Math.max(maxLength, 2) * textPaint.measureText("0") * 2) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One row beyond each visible half is drawn, so rows sliding in at the edges show during a
        // scroll.
        int first = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(count - 1, currentItem + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            String text = adapter.getItem(i);
            if (text == null) {
                continue;
            }
            // Row i sits i rows below item 0, shifted up by position, so at rest the current item
            // lands on centreY.
            float itemCenter = centerY + i * itemHeight - position;
            float distance = Math.abs(itemCenter - centerY) / itemHeight;
            textPaint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
            // setColor also sets alpha, so the fade comes after it: two rows away gives 255 × 0.5
            // = 127, three away is held at the 0.3 floor, 76.
            textPaint.setAlpha((int) (255 * Math.max(0.3f, 1f - distance * 0.25f)));
            canvas.drawText(text, centerX, itemCenter + baselineShift, textPaint);
        }
    }

    /**
     * Items first..last as numbers, for example the years or days of a date picker.
     */
    public static class NumericAdapter implements WheelAdapter {
        private final int first;
        private final int last;

        public NumericAdapter(int first, int last) {
            this.first = first;
            this.last = last;
        }

        @Override
        public int getItemsCount() {
            // Both ends count: 1990 to 2030 gives 41 items.
            return last - first + 1;
        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes give null, which onDraw skips.
            return index >= 0 && index < getItemsCount() ? String.valueOf(first + index) : null;
        }

        @Override
        public int getMaximumLength() {
            // Sizes the wheel by the longer printed bound, so a minus sign counts: -5 to 12 gives
            // 2.
            return Math.max(String.valueOf(first).length(), String.valueOf(last).length());
        }
    }
}
