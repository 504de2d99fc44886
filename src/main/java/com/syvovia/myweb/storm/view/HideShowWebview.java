/*
 * A WebView that watches each vertical drag and, when the finger lifts, tells a registered
 * ScrollInterface to show or hide. Down records the start point, move records the latest point,
 * and up compares the two vertical positions. isHide remembers the last callback sent, so repeated
 * swipes in the same direction call the listener only once.
 */
package com.syvovia.myweb.storm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class HideShowWebview extends WebView {

	private static final int FLING_MIN_DISTANCE = 20;
	private static final int FLING_MIN_VELOCITY = 200;
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	private ScrollInterface mScrollInterface;
	/**
	 * Guards the callbacks so show() runs only while hidden and hide() only while shown; setHide
	 * lets the caller resync it.
	 */
	private boolean isHide = false;

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public HideShowWebview(Context context) {
		super(context);
	}

	public HideShowWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HideShowWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ScrollInterface {
		public void show();

		public void hide();
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = ev.getX();
			mPosY = ev.getY();
			// start each gesture from its own position so a plain tap doesn't reuse the last swipe
			mCurPosX = mPosX;
			mCurPosY = mPosY;
			break;
		case MotionEvent.ACTION_UP:
			// finger moved down by more than 25px: show; moved up: hide
			if ((mCurPosY - mPosY) > 0
					&& (Math.abs(mCurPosY - mPosY) > 25.0F)) {
				// For example, down at y=100 and last move at y=140 gives 40, which is over 25, so
				// show() runs if currently hidden.
				if (isHide) {
					mScrollInterface.show();
					isHide = false;
				}
			} else if ((mCurPosY - mPosY) < 0
					&& (Math.abs(mCurPosY - mPosY) > 25.0F)
					&& !isHide) {
				mScrollInterface.hide();
				isHide = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mCurPosX = ev.getX();
			mCurPosY = ev.getY();
			break;
		}
		// Every event is still passed to the WebView, so page scrolling and taps keep working; the
		// tracking above only observes.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Replaces any earlier listener; it must be set before a qualifying swipe lifts.
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}
}
