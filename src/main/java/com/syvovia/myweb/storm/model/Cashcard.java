/*
 * Serializable data holder in which editflag and useflag are ints, while Card keeps useflag as a
 * String; no serialVersionUID is declared.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class Cashcard implements Serializable{
	public String bankid;
	public String cardname;
	public String cardno;
	public int editflag;
	public String id;
	public String sendmoney;
	public int useflag;
	@Override
	public String toString() {
		return "Cashcard [bankid=" + bankid + ", cardname=" + cardname
				+ ", cardno=" + cardno + ", editflag=" + editflag + ", id="
				+ id + ", sendmoney=" + sendmoney + ", useflag=" + useflag
				+ "]";
	}
}
