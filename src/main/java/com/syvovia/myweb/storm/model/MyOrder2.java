/*
 * Serializable flat model of an order's detail with thirty public fields, mixing int flags and
 * string values. It does not extend MyOrder, so shared names like id, ordertime and storeid are
 * separate declarations. UseCouponResponse embeds it as its order.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

/**
 * 我的订单-订单详情
 */
public class MyOrder2 implements Serializable{

	private static final long serialVersionUID = 1L;

	public String shopname;
	public String cashstr;
	public int cflag;
	public String cmoney;
	public String credits;
	public String jfb;
	public int hdflag;
	public int hdjl;
	public String hdunit;
	public String id;
	public int imageflag;
	public String imageurl;
	public int issuper;
	public int orderfrom;
	public String orderno;
	public String ordertime;
	public int showshop;
	/**
	 * status is numeric while statusstr and statusinfo carry text; nothing here keeps the three in
	 * agreement.
	 */
	public int status;
	public String statusstr;
	public String statusinfo;
	public String storename;
	public String suretime;
	public String willapprovedtime;
	public String fhflag;
	public String costs;
	public String couponname;
	public String cunit;
	public String temp;
	public String storeid;
	public String productname;
	
	

	public MyOrder2() {
		super();
	}
	


	@Override
	public String toString() {
		// Prints statusinfo and storeid last rather than in declaration order, so log output does
		// not follow the field layout.
		return "MyOrder2 [shopname=" + shopname + ", cashstr=" + cashstr + ", cflag=" + cflag + ", cmoney=" + cmoney + ", credits=" + credits + ", jfb=" + jfb
				+ ", hdflag=" + hdflag + ", hdjl=" + hdjl + ", hdunit=" + hdunit + ", id=" + id + ", imageflag=" + imageflag + ", imageurl=" + imageurl
				+ ", issuper=" + issuper + ", orderfrom=" + orderfrom + ", orderno=" + orderno + ", ordertime=" + ordertime + ", showshop=" + showshop
				+ ", status=" + status + ", statusstr=" + statusstr + ", storename=" + storename + ", suretime=" + suretime + ", willapprovedtime="
				+ willapprovedtime + ", fhflag=" + fhflag + ", costs=" + costs + ", couponname=" + couponname + ", cunit=" + cunit + ", temp=" + temp
				+ ", productname=" + productname + ", statusinfo=" + statusinfo + ", storeid=" + storeid + "]";
	}




}
