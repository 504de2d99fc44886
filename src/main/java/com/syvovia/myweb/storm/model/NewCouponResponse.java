/*
 * Wraps one page of NewCoupon entries with a result string and a totalSize count; totalSize is set
 * independently and need not equal couponList.size().
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 优惠券列表返回结果数据模型
 */
public class NewCouponResponse {

	public List<NewCoupon> couponList;
	public String result;
	public int totalSize;

	public NewCouponResponse() {
		super();
	}

	@Override
	public String toString() {
		return "NewCouponResponse [couponList=" + couponList + ", result=" + result + ", totalSize=" + totalSize + "]";
	}

}
