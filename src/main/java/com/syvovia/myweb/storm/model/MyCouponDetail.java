/*
 * Holds the fifteen fields of one coupon's detail view as public fields; the class is not
 * Serializable, and toString prints every field in declaration order.
 */
package com.syvovia.myweb.storm.model;

/**
 * 红包-优惠券详情
 */
public class MyCouponDetail {

	public int		userflag;
	public String	couponmoney;
	public String	endtime;
	public String	explain;
	public String	limitmoney;
	public String	storeid;
	public String	storelogoname;
	public String	url;
	public String	logoname;
	/**
	 * Int flags such as this one and storeflag default to 0, while the money and time fields stay
	 * strings.
	 */
	public int		isoverdue;
	public String	ctype;
	public String	logourl;
	public int		storeflag;
	public String	couponpwd;
	public String	couponcode;

	
	public MyCouponDetail() {
		super();
	}


	@Override
	public String toString() {
		return "MyCouponDetail [userflag=" + userflag + ", couponmoney=" + couponmoney + ", endtime=" + endtime + ", explain=" + explain + ", limitmoney="
				+ limitmoney + ", storeid=" + storeid + ", storelogoname=" + storelogoname + ", url=" + url + ", logoname=" + logoname + ", isoverdue=" + isoverdue
				+ ", ctype=" + ctype + ", logourl=" + logourl + ", storeflag=" + storeflag + ", couponpwd=" + couponpwd + ", couponcode=" + couponcode + "]";
	}
	
	
	
	
}
