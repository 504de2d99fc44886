/*
 * Serializable coupon list item whose twelve public fields are all strings, including money, limit
 * and end-time values, so no conversion or validation happens here. NewCouponResponse groups these
 * in its couponList.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

/**
 * 优惠券数据模型
 */
public class NewCoupon implements Serializable {

	/**
	 * Kept at 1 across field changes, so existing serialized forms still match this class.
	 */
	private static final long serialVersionUID = 1L;

	public String couponmoney;
	public String unit;
	public String ctype;
	public String couponname;
	public String endtime;
	public String id;
	public String limitmoney;
	public String storeid;
	public String storelogoname;
	public String logourl;
	public String storename;
	public String usedes;

	public NewCoupon() {
		super();
	}

	@Override
	public String toString() {
		return "NewCoupon [couponmoney=" + couponmoney + ", unit=" + unit + ", ctype=" + ctype + ", couponname=" + couponname + ", endtime=" + endtime
				+ ", id=" + id + ", limitmoney=" + limitmoney + ", storeid=" + storeid + ", storelogoname=" + storelogoname + ", logourl=" + logourl
				+ ", storename=" + storename + ", usedes=" + usedes + "]";
	}

}
