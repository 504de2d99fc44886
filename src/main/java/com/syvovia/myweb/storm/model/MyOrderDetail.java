/*
 * Extends MyOrder with six more detail fields, inheriting its serializability and its ten public
 * fields.
 */
package com.syvovia.myweb.storm.model;

/**
 * 我的订单-详情
 */
public class MyOrderDetail extends MyOrder {

	private static final long	serialVersionUID	= 1L;

	public String	willapprovedtime;
	public String	costs;
	public String	fromsite;
	public String	orderfrom;
	public String	tgtype;
	public int		showshop;

	public MyOrderDetail() {
		super();
	}
	

	


	@Override
	public String toString() {
		// Prints only the six fields declared in this subclass; inherited MyOrder values are
		// absent from the output.
		return "MyOrderDetail [costs=" + costs + ", fromsite=" + fromsite + ", orderfrom=" + orderfrom + ", showshop=" + showshop + ", tgtype=" + tgtype
				+ ", willapprovedtime=" + willapprovedtime + "]";
	}




	
}
