/*
 * Shows a countdown of days, hours, minutes and seconds as text, ticking once a second by posting
 * itself to the view's message queue. beginRun loads the start-time array when one is set
 * (counting to the start) or else the end-time array, then run() subtracts a second through
 * ComputeTime, builds a phase-dependent prefix, and reposts itself after 1000 ms while run is
 * true. When the start countdown drops below zero days, ComputeTime switches to the end times.
 * When the end countdown drops below zero days, it clears run, so the next tick removes the
 * callback.
 */
package com.syvovia.myweb.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {
	private boolean run = false;

	/**
	 * A negative mday marks the current countdown phase as used up.
	 */
	private long mday, mhour, mmin, msecond;// 天，小时，分钟，秒

	/**
	 * Each array holds days, hours, minutes and seconds at indexes 0 to 3. endTimes must be set
	 * before beginRun, which reads it whenever startTimes is null.
	 */
	private long[] startTimes, endTimes;

	/**
	 * countingToStart is true while the start times are being counted down. isProdDetail and
	 * reverseFlag only pick the prefix and text size, and run reads them on every tick.
	 */
	private boolean countingToStart, isProdDetail, reverseFlag;

	public void setReverseFlag(boolean reverseFlag) {
		this.reverseFlag = reverseFlag;
	}

	public void setProdDetail(boolean isProdDetail) {
		this.isProdDetail = isProdDetail;
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 传入 天，小时，分钟，秒 **/
	public void setTimes(long day, long hour, long min, long second) {
		mday = day;
		mhour = hour;
		mmin = min;
		msecond = second;
	}

	/** 传入开始和结束的时间 long[] **/
	public void setTimes(long[] startTimes, long[] endTimes) {
		this.startTimes = startTimes;
		this.endTimes = endTimes;
	}

	/**
	 * Subtracts one second, borrowing down the units. For example, 0,0,0,0 becomes seconds 59,
	 * minutes 59, hours 23 and days -1, which ends the phase.
	 */
	private void ComputeTime() {

		if (mday < 0) {
			// An exhausted end countdown stops the timer; an exhausted start countdown continues
			// into the end countdown.
			if (!countingToStart) {
				run = false;
				return;
			}
			mday = endTimes[0];
			mhour = endTimes[1];
			mmin = endTimes[2];
			msecond = endTimes[3];
			countingToStart = false;
		}

		msecond--;

		if (msecond < 0) {
			mmin--;
			msecond = 59;

			if (mmin < 0) {
				mmin = 59;
				mhour--;

				if (mhour < 0) {
					mhour = 23;
					mday--;
				}
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	public void beginRun() {
		run = true;

		if (startTimes != null) {
			mday = startTimes[0];
			mhour = startTimes[1];
			mmin = startTimes[2];
			msecond = startTimes[3];
			countingToStart = true;
		} else {
			mday = endTimes[0];
			mhour = endTimes[1];
			mmin = endTimes[2];
			msecond = endTimes[3];
			countingToStart = false;
		}

		// Drops any pending tick, so calling beginRun twice does not leave two chains updating
		// twice a second.
		removeCallbacks(this);
		// The first tick runs at once and already subtracts a second, so loading 0,0,1,0 first
		// shows 00天00时00分59秒.
		run();
	}

	public void stopRun() {
		run = false;
	}

	@Override
	public void run() {
		if (run) {
			ComputeTime();

			String str = "";
			if (!countingToStart) {
				if (isProdDetail) {
					str = "剩余时间：";
				} else {
					str = "距活动结束：";
				}
			} else {
				if (reverseFlag) {
					// This size change is not undone when the phase switches to the end countdown.
					setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					str = "";
				} else {
					str = "距活动开始：";
				}
			}

			// Once a phase is exhausted, all zeros are shown under the current prefix until the
			// next tick stops or switches it.
			if (mday < 0) {
				str = str + "0天0时0分0秒";
			} else {
				// 带颜色的版本，生成后未被使用
				String html = str
						+ "<font color=\"#ff2902\">"
						+ (mday < 10 ? ("0" + mday) : mday) + "</font>天"
						+ "<font color=\"#ff2902\">"
						+ (mhour < 10 ? ("0" + mhour) : mhour) + "</font>时"
						+ "<font color=\"#ff2902\">"
						+ (mmin < 10 ? ("0" + mmin) : mmin) + "</font>分"
						+ "<font color=\"#ff2902\">"
						+ (msecond < 10 ? ("0" + msecond) : msecond) + "</font>秒";
				// Values below 10 are zero-padded, e.g. 5 becomes "05". Larger values are shown as
				// they are.
				str = str
						+ (mday < 10 ? ("0" + mday) : mday) + "天"
						+ (mhour < 10 ? ("0" + mhour) : mhour) + "时"
						+ (mmin < 10 ? ("0" + mmin) : mmin) + "分"
						+ (msecond < 10 ? ("0" + msecond) : msecond) + "秒";
			}
			setText(str);

			// This schedules the next one-second tick.
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
		}
	}

	/**
	 * 显示结束时的时间（全部为0）
	 */
	public void setHdEndText() {
		// The timer keeps running after this is called, so if run is still true, the next tick
		// overwrites this text.
		int mday = 0;
		int mhour = 0;
		int mmin = 0;
		int msecond = 0;
		String str = null;
		if (isProdDetail) {
			str = "剩余时间：";
		} else {
			str = "剩：";
		}
		setText(Html.fromHtml(str
				+ "<font color=\"#ff2902\">"
				+ mday + "</font>天"
				+ "<font color=\"#ff2902\">"
				+ mhour + "</font>时"
				+ "<font color=\"#ff2902\">"
				+ mmin + "</font>分"
				+ "<font color=\"#ff2902\">"
				+ msecond + "</font>秒"));
	}
}
