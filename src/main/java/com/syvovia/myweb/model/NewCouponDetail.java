/*
 * Carries the full detail of one coupon as public fields, with no behavior beyond toString, which
 * prints every field in declaration order. amount, remain and storeflag are ints that read as 0
 * until assigned. Everything else, including money, day counts and flags such as validorderflag,
 * is a String that callers must parse or compare as text. Unlike NewCoupon, it does not implement
 * Serializable.
 */
package com.syvovia.myweb.model;

public class NewCouponDetail{
	public int amount;//	优惠券总量
	/**
	 * Read together with amount. Nothing here keeps remain at or below amount; both values are
	 * taken as given.
	 */
	public int remain;	//优惠券剩余量
	public int storeflag;//商家使用标志（0部分使用，1全部使用）
	public String couponmoney;//	优惠券金额
	public String unit;//	金额单位
	public String couponname;//	优惠券名称
	/**
	 * days and endtime both carry a deadline as separate strings. Nothing here derives one from
	 * the other or checks that they agree.
	 */
	public String days;//	截止日期
	public String endtime;//	截止时间
	public String explain;//	优惠券使用说明
	public String id;//	优惠券id
	public String limitdays;//	领取时限
	public String limitmoney;//	优惠券使用条件
	public String limittimes;//	领取次数
	public String mincashback;//	最低反现金额
	public String storeid;//	商家id
	public String storelogoname;//	商家logo名称
	public String logourl;//	商家logo
	public String storename;//	商家名称/账号名称
	public String validorderflag;//	订单验证标志（0非，1是）
	public String viplimitdays;//	VIP用户领取时限
	public String viplimittimes;//	VIP用户领取次数
	public String usedes;//满多少元可以使用
	public String getlimit;//领取次数限制
	public String coupontype;//使用次数 1.限1次(仅可在此商家消费1次) 2.不限次数
	public String freenos;//已选商家id
	public String storeurl;//商家链接
	
	
	@Override
	public String toString() {
		return "NewCouponDetail [amount=" + amount + ", remain=" + remain
				+ ", storeflag=" + storeflag + ", couponmoney=" + couponmoney
				+ ", unit=" + unit + ", couponname=" + couponname + ", days="
				+ days + ", endtime=" + endtime + ", explain=" + explain
				+ ", id=" + id + ", limitdays=" + limitdays + ", limitmoney="
				+ limitmoney + ", limittimes=" + limittimes + ", mincashback="
				+ mincashback + ", storeid=" + storeid + ", storelogoname="
				+ storelogoname + ", logourl=" + logourl + ", storename="
				+ storename + ", validorderflag=" + validorderflag
				+ ", viplimitdays=" + viplimitdays + ", viplimittimes="
				+ viplimittimes + ", usedes=" + usedes + ", getlimit="
				+ getlimit + ", coupontype=" + coupontype + ", freenos="
				+ freenos + ", storeurl=" + storeurl + "]";
	}
	
	
	
	

}
