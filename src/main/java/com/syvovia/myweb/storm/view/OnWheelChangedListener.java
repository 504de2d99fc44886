/*
 * Callback that receives a WheelView together with its old and new values.
 */
package com.syvovia.myweb.storm.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
