/*
 * Serializable holder of four String fields; with no declared serialVersionUID, the JVM derives
 * one from the class shape, so changing the fields breaks reading older serialized copies.
 */
package com.syvovia.myweb.storm.model;

public class BrandCoupon implements java.io.Serializable {
	//是否满减
	public String fulluse;
	//减免额度
	public String denomination;
	public String couponlink;
	//单位
	public String unit;
	@Override
	public String toString() {
		return "BrandCoupon [fulluse=" + fulluse + ", denomination="
				+ denomination + ", couponlink=" + couponlink + ", unit="
				+ unit + "]";
	}
}
