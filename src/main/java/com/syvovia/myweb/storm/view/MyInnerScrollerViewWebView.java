/*
 * A WebView subclass that adds no behaviour of its own; its four constructors pass their arguments
 * straight to the matching WebView constructors, so it can be built in code or inflated from a
 * layout.
 */
package com.syvovia.myweb.storm.view;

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

	public MyInnerScrollerViewWebView(Context context, AttributeSet attrs,
            int defStyle) {  
        super(context, attrs, defStyle); 
    }

	public MyInnerScrollerViewWebView(Context context, AttributeSet attrs,
            int defStyle, boolean privateBrowsing) { 
        super(context, attrs, defStyle, privateBrowsing);
    }

}
