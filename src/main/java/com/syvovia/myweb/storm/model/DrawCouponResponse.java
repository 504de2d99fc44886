/*
 * Serializable response with fifteen fields, mostly Strings.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class DrawCouponResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	//描述
	public String msg;
	//描述
	public String sms;
	public String ccode;
	public String cmoney;
	public String lmoney;
	public int isbc;
	public String etime;
	public String storename;
	public String pid;
	/**
	 * A boxed Integer that can be null, while isbc is an int that reads as 0 when unset; toString
	 * prints every field, though not in declaration order.
	 */
	public Integer tmall;
	public String link;
	public String usedes;
	public String tbpid;
	public String cpwd;
	public String iskpl;
	@Override
	public String toString() {
		return "DrawCouponResponse [msg=" + msg + ", sms=" + sms + ", ccode="
				+ ccode + ", cmoney=" + cmoney + ", lmoney=" + lmoney
				+ ", etime=" + etime + ", storename=" + storename + ", tmall="
				+ tmall + ", link=" + link + ", usedes=" + usedes + ", isbc="
				+ isbc + ", pid=" + pid + ", tbpid=" + tbpid + ", cpwd="
				+ cpwd + ", iskpl=" + iskpl + "]";
	}
}
