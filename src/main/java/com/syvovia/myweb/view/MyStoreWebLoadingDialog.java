package com.syvovia.myweb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog around a caller's own page view (the store rebate detail, whose WebView the caller
 * points at viewStoreDetailNew.do). The view is set as content once, at the size given, and shown
 * again on later calls.
 */
public class MyStoreWebLoadingDialog extends Dialog {

    private View contentView;

    public MyStoreWebLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog(View view, ViewGroup.LayoutParams params) {
        if (contentView != view) {
            contentView = view;
            setContentView(view, params);
        }
        show();
    }
}
