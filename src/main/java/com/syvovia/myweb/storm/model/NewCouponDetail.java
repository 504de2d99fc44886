/*
 * Coupon detail model with three int fields and the rest strings. It is not Serializable and
 * shares field names with NewCoupon without extending it, so the two are filled and kept
 * separately. toString prints all twenty-six fields in declaration order.
 */
package com.syvovia.myweb.storm.model;

public class NewCouponDetail {
	
	/**
	 * amount and remain are ints defaulting to 0; nothing here keeps remain at or below amount.
	 */
	public int amount;
	public int remain;
	public int storeflag;
	public String couponmoney;
	public String unit;
	public String couponname;
	public String days;
	public String endtime;
	public String explain;
	public String id;
	/**
	 * The limit fields from here on are strings, so any numeric comparison needs parsing by the
	 * caller.
	 */
	public String limitdays;
	public String limitmoney;
	public String limittimes;
	public String mincashback;
	public String storeid;
	public String storelogoname;
	public String logourl;
	public String storename;
	public String validorderflag;
	public String viplimitdays;
	public String viplimittimes;
	public String usedes;
	public String getlimit;
	public String coupontype;
	public String freenos;
	public String storeurl;

	
	public NewCouponDetail() {
		super();
	}


	@Override
	public String toString() {
		return "NewCouponDetail [amount=" + amount + ", remain=" + remain + ", storeflag=" + storeflag + ", couponmoney=" + couponmoney + ", unit=" + unit
				+ ", couponname=" + couponname + ", days=" + days + ", endtime=" + endtime + ", explain=" + explain + ", id=" + id + ", limitdays="
				+ limitdays + ", limitmoney=" + limitmoney + ", limittimes=" + limittimes + ", mincashback=" + mincashback + ", storeid=" + storeid
				+ ", storelogoname=" + storelogoname + ", logourl=" + logourl + ", storename=" + storename + ", validorderflag=" + validorderflag
				+ ", viplimitdays=" + viplimitdays + ", viplimittimes=" + viplimittimes + ", usedes=" + usedes + ", getlimit=" + getlimit + ", coupontype="
				+ coupontype + ", freenos=" + freenos + ", storeurl=" + storeurl + "]";
	}
	





	
	
}
