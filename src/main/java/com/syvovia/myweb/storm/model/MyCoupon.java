/*
 * Holds one coupon list entry as public fields, almost all strings, so amounts and dates such as
 * couponmoney, limitmoney and endtime are kept as text and never parsed here.
 */
package com.syvovia.myweb.storm.model;

/**
 * 红包: 优惠券列表数据
 */
public class MyCoupon {

	public String	couponcode;
	public String	couponpwd;
	public String	couponmoney;
	public String	unit;
	public String	ctype;
	public String	sitename;
	public String	endtime;
	public String	cid;
	public String	limitmoney;
	public String	logoname;
	/**
	 * The only int field; it defaults to 0 when not set.
	 */
	public int		userflag;
	public String	oid;

	public MyCoupon() {
		super();
	}

	@Override
	public String toString() {
		return "MyCoupon [couponcode=" + couponcode + ", couponpwd=" + couponpwd + ", couponmoney=" + couponmoney + ", unit=" + unit + ", ctype=" + ctype
				+ ", sitename=" + sitename + ", endtime=" + endtime + ", cid=" + cid + ", limitmoney=" + limitmoney + ", logoname=" + logoname + ", userflag="
				+ userflag + ", oid=" + oid + "]";
	}

	
}
