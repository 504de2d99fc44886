/*
 * Product detail data in thirty-one public fields with no methods of its own, so printing it uses
 * Object's toString and shows no field values.
 */
package com.syvovia.myweb.storm.model;

/**
 * 商品详情
 */
public class ProdObj {

	public static final long	serialVersionUID	= 1L;

	public String		cashback;
	public String		clink;
	public String		comment;
	public String		couponlink;
	public String		couponmoney;
	public String		couponremain;
	public String		endtime;
	public int		freepost;
	public String		gotourl;
	/**
	 * hascoupon and hasprod are ints defaulting to 0, while remain here is a string, unlike the
	 * int remain in Prod.
	 */
	public int		hascoupon;
	public int		hasprod;
	public String		id;
	public int		isbc;
	public String		iskpl;
	public int		limitnums;
	public String		pic;
	public String pid;							//单品链接使用
	public String		price;
	public String		remain;
	public String		sharecontent;
	public String		sharepic;
	public String		sharetitle;
	public String		shareurl;
	public String		starttime;
	public String tbpid;						//单品链接使用
	public String		tbpname;
	public int tmall;								//是否天猫
	public String		videopic;
	public String		videourl;
	public String way;
	public String zflag;							
	
	
	public ProdObj() {
		super();
	}
	

}
