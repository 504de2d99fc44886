package com.syvovia.myweb.view;

/**
 * Callback for a click on a WheelView item, given its index.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
