/*
 * Callback pair that a WheelView listener uses for the start and end of scrolling.
 */
package com.syvovia.myweb.storm.view;

public interface OnWheelScrollListener {
 
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
