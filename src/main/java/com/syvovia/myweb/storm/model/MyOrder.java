/*
 * Serializable model for one order row whose ten public fields are read and written directly and
 * all printed by toString. MyOrderDetail extends it, so fields added here are inherited there.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

/**
 * 我的订单数据模型
 */
public class MyOrder implements Serializable{

	/**
	 * Fixed at 1, so adding fields keeps older serialized forms readable, with new fields left at
	 * their defaults.
	 */
	private static final long serialVersionUID = 1L;

	public String	cashback;
	public String	couponflag;
	public String	id;
	public String	orderid;
	public String	ordertime;
	public String	status;
	public int		statusflag;
	public String	storeid;
	public String	storename;
	public int butflag;
	
	
	public MyOrder() {
		super();
	}


	@Override
	public String toString() {
		return "MyOrder [cashback=" + cashback + ", couponflag=" + couponflag + ", id=" + id + ", orderid=" + orderid + ", ordertime=" + ordertime
				+ ", status=" + status + ", statusflag=" + statusflag + ", storeid=" + storeid + ", storename=" + storename + ", butflag=" + butflag + "]";
	}


}
