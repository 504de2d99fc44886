/*
 * Serializable record with seven String fields, so the cashback and exp values and the optime time
 * stay as text; toString prints every field.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class CashAndJfbHistory implements Serializable{

	private static final long serialVersionUID = 1L;
	public String actionid;
	public String actionidtype;
	//值
	public String cashback;
	//值
	public String exp;
	public String id;
	public String note;
	//时间
	public String optime;
	@Override
	public String toString() {
		return "CashAndJfbHistory [actionid=" + actionid + ", actionidtype="
				+ actionidtype + ", cashback=" + cashback + ", exp=" + exp
				+ ", id=" + id + ", note=" + note + ", optime=" + optime + "]";
	}
}
