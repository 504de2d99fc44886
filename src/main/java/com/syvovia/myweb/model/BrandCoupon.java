/*
 * Serializable coupon entry of four strings, used as the element type of BrandHd.listcoupon.
 */
package com.syvovia.myweb.model;

/**
 * 品牌优惠券实体类
 */
public class BrandCoupon implements java.io.Serializable {
    public String fulluse;
    public String denomination;
    public String couponlink;
    public String unit;

    @Override
	public String toString() {
		return "BrandCoupon [fulluse=" + fulluse + ", denomination="
				+ denomination + ", couponlink=" + couponlink + ", unit="
				+ unit + "]";
	}

    
}
