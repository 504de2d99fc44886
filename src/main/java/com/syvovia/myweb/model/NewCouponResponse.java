package com.syvovia.myweb.model;

import java.util.List;

/**
 * Wraps a list of NewCoupon with result and totalSize; couponList stays null until set.
 */
public class NewCouponResponse {
 public List<NewCoupon> couponList;
 public String result;
 public int totalSize;
@Override
public String toString() {
	return "NewCouponResponse [couponList=" + couponList + ", result="
			+ result + ", totalSize=" + totalSize + "]";
}
 
 
}
