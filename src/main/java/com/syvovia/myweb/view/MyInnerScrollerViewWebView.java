/*
 * A WebView subclass that only passes all four WebView constructors through, so layouts can refer
 * to it by its own type.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyInnerScrollerViewWebView extends WebView {
    public MyInnerScrollerViewWebView(Context context) {
        super(context);
    }

    public MyInnerScrollerViewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyInnerScrollerViewWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes the privateBrowsing flag to WebView's four-argument constructor.
     */
    public MyInnerScrollerViewWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

}
