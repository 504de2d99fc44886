/*
 * Carries one account-list result: a list of MyAccount entries plus scalar fields, all public and
 * mutable, with a toString that prints every field for logging.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;
import java.util.List;

public class MyAccountListResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<MyAccount>	result;
	public int				jfb;
	public String			realname;
	public String			mobile;
	public String			cashback;
	public int				applytimes;
	public int				bankflag;
	public String			msg;
	/**
	 * This boxed Integer and the Double below stay null when never set, unlike the int fields
	 * here, which default to 0.
	 */
	public Integer			btnflag;
	public String			btntxt;
	public String			data;
	public Double			limitmoney;

	public MyAccountListResponse() {
		super();
	}

	@Override
	public String toString() {
		return "MyAccountListResponse [result=" + result + ", jfb=" + jfb + ", realname=" + realname + ", mobile=" + mobile + ", cashback=" + cashback
				+ ", applytimes=" + applytimes + ", bankflag=" + bankflag + ", msg=" + msg + ", btnflag=" + btnflag + ", btntxt=" + btntxt + ", data=" + data
				+ ", limitmoney=" + limitmoney + "]";
	}

}
