/*
 * Serializable summary of one payout account: category code, number, card name, id and real name.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

public class MyAccount implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Category code as an int; Card documents 1 and 2 for its own cardcate.
	 */
	public int cardcate;//卡类别
	public String cardno;// 卡号
	public String cardtype;// 卡名称
	public String id;//[必填]
	public String realname;// 姓名
	@Override
	public String toString() {
		return "MyAccount [cardcate=" + cardcate + ", cardno=" + cardno
				+ ", cardtype=" + cardtype + ", id=" + id + ", realname="
				+ realname + "]";
	}
	
}
