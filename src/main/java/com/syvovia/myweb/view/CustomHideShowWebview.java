/*
 * A WebView that watches vertical drags and tells a registered ScrollInterface to hide or show
 * something. onTouchEvent feeds every event to a VelocityTracker, remembers where the finger went
 * down, and on each move compares speed and distance against thresholds. The isHide flag makes
 * each callback fire once per change of direction instead of on every move. Every event is still
 * handed to WebView afterwards, so normal scrolling goes on. setOnCustomScroolChangeListener must
 * be called before the first qualifying drag, since the listener is called directly.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;

public class CustomHideShowWebview extends WebView {

	private float mPosY;
	private VelocityTracker mVelocityTracker;
	private int mPointerId;
	private boolean isHide = false;

	/**
	 * Compared with velocities from computeCurrentVelocity(1000), so the unit is pixels per
	 * second.
	 */
	private int limitVelocity = 12;

	private ScrollInterface mScrollInterface;

	public CustomHideShowWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHideShowWebview(Context context) {
		super(context);
	}

	public CustomHideShowWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Distance is always measured from this down point, because mPosY is not updated while
			// moving.
			mPosY = event.getRawY();
			mPointerId = event.getPointerId(0);
			break;

		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity(mPointerId);

			// Finger moving down: positive speed and more than 20 px below the down point, for
			// example down at 300 and now at 330 at 50 px/s, shows the hidden part. The opposite
			// case below hides it.
			if (velocity > limitVelocity && event.getRawY() - mPosY > 20) {
				if (isHide) {
					mScrollInterface.show();
					isHide = false;
				}
			} else if (velocity < -limitVelocity && mPosY - event.getRawY() > 20) {
				if (!isHide) {
					mScrollInterface.hide();
					isHide = true;
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// The tracker is released at the end of each gesture, and the next event obtains a
			// fresh one.
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			releaseVelocityTracker();
			break;
		}

		return super.onTouchEvent(event);
	}

	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}

	public interface ScrollInterface {
		public void show();

		public void hide();
	}
}
