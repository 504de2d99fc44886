/*
 * Holds one coupon from a coupon listing, and NewCouponResponse carries a list of these. Every
 * field is a public String, so ctype codes and amounts are compared as text unless parsed first.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

public class NewCoupon implements Serializable{

	/**
	 * Kept fixed so Java serialization still accepts instances written before later field edits;
	 * changing it makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String couponmoney;//优惠券金额
	public String unit;//金额单位
	public String ctype; //优惠券类型 0.普通优惠券 1.抽奖优惠券 2.签到优惠券 3.订单优惠券 4.实体店优惠券 5.实体店累计优惠券
	public String couponname;//优惠券名称
	public String endtime;//截至日期
	public String id;//优惠券id
	public String limitmoney;//满多少元可使用
	public String storeid;//商家ID
	public String storelogoname;//商家logo名称
	public String logourl;//商家logo图片
	public String storename;//商家名称
	public String usedes;//满多少元可以使用
	
	@Override
	public String toString() {
		return "NewCoupon [couponmoney=" + couponmoney + ", unit=" + unit
				+ ", ctype=" + ctype + ", couponname=" + couponname
				+ ", endtime=" + endtime + ", id=" + id + ", limitmoney="
				+ limitmoney + ", storeid=" + storeid + ", storelogoname="
				+ storelogoname + ", logourl=" + logourl + ", storename="
				+ storename + ", usedes=" + usedes + "]";
	}
	
	

	
	

}
