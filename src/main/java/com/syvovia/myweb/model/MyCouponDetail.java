/*
 * Carries the detail view of one coupon as public fields, with no logic beyond toString. Amounts
 * and dates are strings, while userflag, isoverdue and storeflag are ints that read as 0 until
 * assigned. toString prints all fifteen fields in declaration order, including couponpwd and
 * couponcode.
 */
package com.syvovia.myweb.model;

public class MyCouponDetail {
	public int userflag;//优惠券标志
	public String couponmoney;//优惠券金额
	public String endtime;//截止日期
	public String explain;//使用说明
	public String limitmoney;//优惠券使用条件
	public String storeid;//店铺id
	public String storelogoname;//店铺logo名称
	public String url;//点击跳转连接
	public String logoname;
	public int isoverdue;
	public String ctype;
	public String logourl;
	public int storeflag;
	public String couponpwd;//优惠券密码
	public String couponcode;//优惠券编号
	@Override
	public String toString() {
		return "MyCouponDetail [userflag=" + userflag + ", couponmoney="
				+ couponmoney + ", endtime=" + endtime + ", explain="
				+ explain + ", limitmoney=" + limitmoney + ", storeid="
				+ storeid + ", storelogoname=" + storelogoname + ", url="
				+ url + ", logoname=" + logoname + ", isoverdue=" + isoverdue
				+ ", ctype=" + ctype + ", logourl=" + logourl + ", storeflag="
				+ storeflag + ", couponpwd=" + couponpwd + ", couponcode="
				+ couponcode + "]";
	}
	
	
	
	
}
