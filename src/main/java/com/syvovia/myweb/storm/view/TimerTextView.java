/*
 * Shows a per-second countdown as HTML text with red digits, first toward an activity start and
 * then toward its end. Callers give both four-element arrays to setTimes and then call beginRun;
 * each run() tick calls ComputeTime, builds the text and reposts itself after 1000 ms.
 * isProdDetail and reverseFlag only change the prefix and text size. stopRun only clears the run
 * flag, and the next scheduled tick then removes the callbacks. After the end phase reaches below
 * zero, zeros are shown for one tick, and the following ComputeTime call stops the timer.
 */
package com.syvovia.myweb.storm.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {

	private boolean run = false;
	private long[] startTimes;
	private long[] endTimes;
	/**
	 * True while counting toward the start time, false during the end phase.
	 */
	private boolean flag;
	//是否在详情页使用
	private boolean isProdDetail;

	public void setProdDetail(boolean isProdDetail) {
		this.isProdDetail = isProdDetail;
	}

	private long mday, mhour, mmin, msecond;//天，小时，分，秒
	//是否使用逆向,即隐藏“未开始”,设成隐藏的意思
	private boolean reverseFlag;

	public void setReverseFlag(boolean reverseFlag) {
		this.reverseFlag = reverseFlag;
	}

	public TimerTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimes(long days, long hours, long minutes, long seconds) {
		this.mday = days;
		this.mhour = hours;
		this.mmin = minutes;
		this.msecond = seconds;
	}

	public void setTimes(long[] times, long[] times2) {
		this.startTimes = times;
		this.endTimes = times2;
	}

	/* 倒计时计算 */
	private void ComputeTime() {
		// A negative day count marks a used-up phase: the end phase stops the timer, and the start
		// phase loads the end values and goes on.
		if (mday < 0) {
			if (!flag) {
				run = false;
				return;
			} else {
				mday = endTimes[0];
				mhour = endTimes[1];
				mmin = endTimes[2];
				msecond = endTimes[3];
				flag = false;
			}
		}
		// Borrows down the units, e.g. 0d 1h 0m 0s becomes 0d 0h 59m 59s.
		msecond--;
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mmin = 59;
				mhour = mhour - 1;
				if (mhour < 0) {
					mhour = 23;
					mday--;
				}
			}
		}
	}
	
	public boolean isRun(){
		return run;
	}

	/* 启动倒计时 */
	public void beginRun() {
		run = true;
		if (startTimes != null) {
			mday = startTimes[0];
			mhour = startTimes[1];
			mmin = startTimes[2];
			msecond = startTimes[3];
			flag = true;
		} else {
			mday = endTimes[0];
			mhour = endTimes[1];
			mmin = endTimes[2];
			msecond = endTimes[3];
			flag = false;
		}
		// Clears any pending tick so that repeated beginRun calls do not stack two chains.
		removeCallbacks(this);
		run();
	}

	/* 停止倒计时 */
	public void stopRun() {
		// Only clears the flag; a tick that is already posted still runs once and then removes the
		// callbacks.
		run = false;
	}

	@Override
	public void run() {
		if (run) {
			ComputeTime();
			String strTime = "距活动结束：";
			if (!flag) {
				if(isProdDetail){
					strTime="剩余时间：";
				}else{
					strTime = "距活动结束：";
				}
			} else {
				// reverseFlag has an effect only in the start phase, where it drops the prefix and
				// sets the size to 8sp each tick.
				if(reverseFlag){
					strTime="";
					setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				}else{
					strTime = "距活动开始：";
				}
			}
			String html;
			// A negative day count shows unpadded zeros, but posting goes on; the next ComputeTime
			// call sets run to false.
			if (mday < 0) {
				html = strTime
						+"<font color=\"#ff2902\">"+ 0
						+"</font>天<font color=\"#ff2902\">"+ 0
						+"</font>时<font color=\"#ff2902\">"+ 0
						+"</font>分<font color=\"#ff2902\">"+ 0
						+"</font>秒";
			} else {
				// Each field below 10 gets a leading zero, e.g. 5 hours shows as 05.
				html = strTime
						+"<font color=\"#ff2902\">"
						+ (mday < 10 ? "0" + mday : mday)
						+"</font>天<font color=\"#ff2902\">"
						+ (mhour < 10 ? "0" + mhour : mhour)
						+"</font>时<font color=\"#ff2902\">"
						+ (mmin < 10 ? "0" + mmin : mmin)
						+"</font>分<font color=\"#ff2902\">"
						+ (msecond<10? "0" + msecond : msecond) + "</font>秒";
			}
			this.setText(Html.fromHtml(html));
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
		}
	}
	
	/**
	 * Shows a finished countdown without ticking. The prefix is 剩： unless isProdDetail is set.
	 */
	public void setHdEndText(){
		String html = (isProdDetail?"剩余时间：":"剩：") 
				+ "<font color=\"#ff2902\">" 
					+ 0
				+ "</font>天<font color=\"#ff2902\">" 
					+ 0
				+ "</font>时<font color=\"#ff2902\">" 
					+ 0
				+ "</font>分<font color=\"#ff2902\">" 
					+ 0
				+ "</font>秒";
		
		this.setText(Html.fromHtml(html));
	}

}
