/*
 * Serializable holder of ten public fields with a toString that prints all of them; no field is
 * computed or checked here.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class MyBkResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public int	min;
	public String	result;
	public int	rate;
	public String	slevel;
	public int	dbCredits;
	public int	maxbeike;
	/**
	 * The only boxed field in this class, so it may be null while the int fields default to 0.
	 */
	public Integer btnflag;
	public String btntxt;
	public String	data;
	public String	note;

	public MyBkResponse() {
		super();
	}

	@Override
	public String toString() {
		return "MyBkResponse [min=" + min + ", result=" + result + ", rate=" + rate + ", slevel=" + slevel + ", dbCredits=" + dbCredits
				+ ", maxbeike=" + maxbeike + ", btnflag=" + btnflag + ", btntxt=" + btntxt + ", data=" + data + ", note=" + note + "]";
	}
	

}
