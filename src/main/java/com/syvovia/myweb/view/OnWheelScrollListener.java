package com.syvovia.myweb.view;

/**
 * Callbacks for when scrolling of a WheelView starts and finishes.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
