/*
 * Holds eight String fields named after date and time parts, so callers parse each part
 * themselves. It is serializable with a fixed version id, and toString prints the fields in
 * alphabetical order.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

public class SysDate implements Serializable {

	private static final long serialVersionUID = 1L;
	public String day;
	public String hours;
	public String date;
	public String year;
	public String timezoneoffset;
	public String minutes;
	public String seconds;
	public String time;

	@Override
	public String toString() {
		return "SysDate [date=" + date + ", day=" + day + ", hours=" + hours
				+ ", minutes=" + minutes + ", seconds=" + seconds + ", time="
				+ time + ", timezoneoffset=" + timezoneoffset + ", year="
				+ year + "]";
	}

	
	
}
