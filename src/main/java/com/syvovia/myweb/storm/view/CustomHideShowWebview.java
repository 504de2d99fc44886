/*
 * A WebView that tracks vertical drags and calls ScrollInterface.hide on a fast upward drag and
 * show on a fast downward drag. isHide ensures each callback fires only when the state actually
 * changes. Every event is still passed to WebView's own touch handling, so scrolling is
 * unaffected.
 */
package com.syvovia.myweb.storm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;

public class CustomHideShowWebview extends WebView{
	private ScrollInterface mScrollInterface;
	private VelocityTracker mVelocityTracker;
	/**
	 * Raw Y at ACTION_DOWN; each move in the gesture is measured from this point.
	 */
	private float mPosY;
	private int mPointerId;
	
	private boolean isHide = false;
	/**
	 * Compared against velocity in pixels per second, because computeCurrentVelocity is called
	 * with 1000.
	 */
	private int limitVelocity = 12;
	
	public CustomHideShowWebview(Context context) {
		super(context);
	}
	public CustomHideShowWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomHideShowWebview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		VelocityTracker verTracker = mVelocityTracker;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mPosY = event.getRawY();
				mPointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
				releaseVelocityTracker();
				break;
			// The tracker is recycled at the end of each gesture; the next event obtains a new
			// one.
			case MotionEvent.ACTION_UP:
				releaseVelocityTracker();
				break;
			case MotionEvent.ACTION_MOVE:
				verTracker.computeCurrentVelocity(1000);
				float velocityY = verTracker.getYVelocity(mPointerId);
				/**
				 * Dragging down by more than 20px shows the bars again,
				 * dragging up by more than 20px hides them.
				 */
				if (velocityY > limitVelocity && event.getRawY() - mPosY > 20) {
					if (isHide) {
						mScrollInterface.show();
						isHide = false;
					}
				} else if (-velocityY > limitVelocity && mPosY - event.getRawY() > 20 && !isHide) {
					mScrollInterface.hide();
					isHide = true;
				}
				break;
		}
		
		return super.onTouchEvent(event);
	}
	private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
	
	/**
	 * Must be set before any drag crosses the thresholds, since both callbacks are called without
	 * a null check.
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
    }
	
	/**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public interface ScrollInterface {
        public void show();
        public void hide();
    }

}
