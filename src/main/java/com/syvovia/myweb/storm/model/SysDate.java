/*
 * Serializable snapshot of a date split into eight string parts; nothing parses or checks them, so
 * hours, minutes and timezoneoffset keep whatever text was assigned.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

/**
 * 系统日期对象
 */
public class SysDate implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public String	date;
	public String	day;
	public String	hours;
	public String	minutes;
	public String	seconds;
	public String	time;
	public String	timezoneoffset;
	public String	year;

	public SysDate() {
		super();
	}

	@Override
	public String toString() {
		return "SysDate [date=" + date + ", day=" + day + ", hours=" + hours + ", minutes=" + minutes + ", seconds=" + seconds + ", time=" + time
				+ ", timezoneoffset=" + timezoneoffset + ", year=" + year + "]";
	}

	
}
