/*
 * Shows a per-second countdown of days, hours, minutes and seconds with red digits, counting first
 * to a start time and then to an end time. Callers pass both four-element arrays to setTimes and
 * then call beginRun. beginRun loads the start array if there is one and runs the first tick at
 * once. Each run() tick calls computeTime, formats the text and reposts itself every 1000 ms on
 * the view's handler. The run and flag fields are shared by these methods: run gates the ticking
 * and flag marks the start phase. When a tick leaves the day count negative, ticking stops, the
 * plain clock icon returns and the optional Refresh callback fires.
 */
package com.syvovia.myweb.storm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvovia.myweb.R;
import com.syvovia.myweb.util.CommonUtil;

public class FreeBuyTimerTextView extends TextView implements Runnable {

	private boolean run = false;//是否启动了
	private long[] startTimes;
	private long[] endTimes;
	/**
	 * True while counting toward the start time, false once counting toward the end time.
	 */
	private boolean flag;
	private long mday, mhour, mmin, msecond;//天，小时，分，秒
	private Context context;

	public FreeBuyTimerTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	private Refresh refresh;

	public void setRefresh(Refresh refresh) {
		this.refresh = refresh;
	}

	public void setTimes(long days, long hours, long minutes, long seconds) {
		this.mday = days;
		this.mhour = hours;
		this.mmin = minutes;
		this.msecond = seconds;
	}

	/**
	 * Each array holds days, hours, minutes and seconds at indices 0 to 3. The first array may be
	 * null to count only to the end; the second is read as soon as the end phase begins.
	 */
	public void setTimes(long[] times, long[] times2) {
		this.startTimes = times;
		this.endTimes = times2;
	}

	/* 倒计时计算 */
	private void computeTime() {
		// A negative day count marks a used-up phase. In the end phase the timer stops; in the
		// start phase the end values are loaded and counting goes on.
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
		// The borrow runs from seconds up to days, e.g. 1d 0h 0m 0s becomes 0d 23h 59m 59s.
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
	
	public void setImg(boolean isRed){
		Drawable drawable;
		if(isRed){
			drawable=getResources().getDrawable(R.drawable.clock2);
		}else{
			drawable=getResources().getDrawable(R.drawable.clock);
		}
		drawable.setBounds(0, CommonUtil.dip2px(context, 0), CommonUtil.dip2px(context, 13), CommonUtil.dip2px(context, 13));
		this.setCompoundDrawables(drawable, null, null, null);
		this.setCompoundDrawablePadding(CommonUtil.dip2px(context, 4));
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
		// Removes any pending tick first, so repeated calls do not leave two chains posting.
		removeCallbacks(this);
		run();
	}
	
	public void stopRun(){
		removeCallbacks(FreeBuyTimerTextView.this);
		run=false;
	}

	@Override
	public void run() {
		if (run) {
			computeTime();
			String strTime = "距离开始：";
			if (!flag) {
				strTime = "距离结束：";
			}
			String html;
			// A negative day count after computeTime means the countdown is over, whichever phase
			// it was in.
			if (mday < 0) {
				stopRun();
				setImg(false);
				html="距离结束：00天00时00分00秒";
				if(refresh!=null){
					refresh.onRefresh();
				}
			} else {
				html = strTime
						+ (mday < 10 ? "0" + mday : mday)
						+ "天"
						+ (mhour < 10 ? "0" + mhour : mhour)
						+ "时"
						+ (mmin < 10 ? "0" + mmin : mmin)
						+ "分"
						+ (msecond < 10 ? "0" + msecond : msecond) + "秒";
				
			}
			// 将天、时、分、秒的数字标红
			SpannableString s = new SpannableString(html);
			// The offsets assume a five-character prefix and two-digit fields: the prefix takes
			// indexes 0 to 4, days 5 to 6, 天 7, hours 8 to 9, 时 10, minutes 11 to 12 and seconds
			// 14 to 15.
			s.setSpan(new ForegroundColorSpan(Color.RED), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(Color.RED), 8, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(Color.RED), 11, 13,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(Color.RED), 14, 16,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(s);
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
		}
	}
	
	public void setTimeEndText(){
		setImg(false);
		String html="距离结束：<font color=\"#e93b41\">0</font>天<font color=\"#e93b41\">0</font>时<font color=\"#e93b41\">0</font>分<font color=\"#e93b41\">0</font>秒";
		this.setText(Html.fromHtml(html));
	}

	public interface Refresh {
		public void onRefresh();
	}

}
