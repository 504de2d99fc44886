/*
 * A ScrollView that forwards size changes to a listener. It skips one change whenever
 * AppApplication.clickBottomBar is set.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.syvovia.myweb.AppApplication;

public class TbflScrollView extends ScrollView {
	private OnSizeChangedListener onSizeChangedListener;

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}


	public TbflScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TbflScrollView(Context context) {
		super(context);
	}

	public TbflScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnSizeChangedListener {
		void sizeChanged(int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Clears the shared flag when it uses it, so only the next size change is skipped.
		if (AppApplication.clickBottomBar){
			AppApplication.clickBottomBar = false;
			return;
		}

		// Called directly, so the listener must be set before the first size change that is not
		// skipped.
		onSizeChangedListener.sizeChanged(w, h, oldw, oldh);
	}
}
