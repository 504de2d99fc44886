/*
 * Wraps a string so that one index range of it is drawn in a given color.
 */
package com.syvovia.myweb.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字部分变色
 */
public class SpannableUtils {

	private SpannableUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 把 text 中 [start, end) 的字设成 color
	 */
	public static SpannableString setTextForeground(String text, int start, int end, int color) {
		SpannableString spannable = new SpannableString(text);
		// For example, ("共3件", 1, 2, red) colors only the "3". A range past the end of the text
		// makes setSpan throw.
		spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
