/*
 * Holds one user coupon as public fields that callers set directly. All fields except the int
 * userflag are strings, so money, limits and dates stay as text and must be parsed before any
 * arithmetic. toString prints every field in declaration order, couponpwd included.
 */
package com.syvovia.myweb.model;

public class MyCoupon {

	public String couponcode;//优惠券编号
	public String couponpwd;//优惠券密码
	public String couponmoney;//优惠券金额
	public String unit;//金额单位
	public String ctype;//优惠券类型
	public String sitename;//店铺名称
	public String endtime;//截止日期
	public String cid;//店铺id
	public String limitmoney;//优惠券使用条件
	public String logoname;//店铺logo
	public int userflag;//用户优惠券标志
	public String oid;//优惠券对应的订单号
	
	
	@Override
	public String toString() {
		return "MyCoupon [couponcode=" + couponcode + ", couponpwd="
				+ couponpwd + ", couponmoney=" + couponmoney + ", unit=" + unit
				+ ", ctype=" + ctype + ", sitename=" + sitename + ", endtime="
				+ endtime + ", cid=" + cid + ", limitmoney=" + limitmoney
				+ ", logoname=" + logoname + ", userflag=" + userflag
				+ ", oid=" + oid + "]";
	}
	
}
