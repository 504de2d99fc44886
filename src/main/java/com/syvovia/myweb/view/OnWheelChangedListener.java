package com.syvovia.myweb.view;

/**
 * Callback for a WheelView whose value changes, given old and new.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
