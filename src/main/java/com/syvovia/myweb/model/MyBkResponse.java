/*
 * Serializable reply holding limits, rate, level, credits and a note; toString also prints the
 * three fields marked as deprecated.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * 
 * 我的贝壳 实体类
 *
 */
public class MyBkResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * min, rate, dbCredits and maxbeike are ints, so unset values read as 0.
	 */
	public int min;
	
	public String result;
	
	public int rate;
	
	public String slevel;
	
	public int dbCredits;
	
	public int maxbeike;
	
	public Integer btnflag;// 已废弃(无需处理)
	public String btntxt;// 已废弃(无需处理)
	public String data;// 已废弃(无需处理)
	public String note;

	@Override
	public String toString() {
		return "MyBkResponse [min=" + min + ", result=" + result + ", rate="
				+ rate + ", slevel=" + slevel + ", dbCredits=" + dbCredits
				+ ", maxbeike=" + maxbeike + ", btnflag=" + btnflag
				+ ", btntxt=" + btntxt + ", data=" + data + ", note=" + note
				+ "]";
	}

	
	
	
	
}
